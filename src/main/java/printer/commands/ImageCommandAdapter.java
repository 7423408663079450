/*
 * Gates printer queries on feature strings in PrinterConfig before delegating to DataSend. Each
 * gated method returns -1 when config or its feature field is missing. It returns 0 or -3 when the
 * request falls outside what the config allows, and otherwise returns the DataSend result.
 * setConfig must be called first, or every gated call returns -1; sendPrintSettings is not gated.
 */
package printer.commands;

import android.text.TextUtils;

import java.io.InputStream;
import java.io.OutputStream;

import printer.info.PrinterConfig;

import printer.protocol.DataSend;

import callback.ByteCallback;

import printer.base.CommandCallback;

public class ImageCommandAdapter implements CommandCallback {
    public PrinterConfig config;
    public void setConfig(PrinterConfig config) {
        this.config = config;
    }

    @Override
    public int queryPrintStatus(int count, OutputStream outputStream, InputStream inputStream, ByteCallback callback) {
        // 不支持打印模式指令
        if (config == null || TextUtils.isEmpty(config.printMode)) {
            return -1;
        }
        // Sends only when the first two flags are both '1'; for example, "11" sends and "10"
        // returns 0.
        if (config.printMode.charAt(0) != '1' || config.printMode.charAt(1) != '1') {
            return 0;
        }

        return DataSend.sendStatusCommand(count, outputStream, inputStream, callback);
    }

    @Override
    public int sendPrintSettings(String hardwareVersion, int density, OutputStream outputStream, InputStream inputStream, ByteCallback callback) {
        // hardwareVersion is not used; only density is sent.
        return DataSend.sendDensity(density, outputStream, inputStream, callback, false);
    }

    @Override
    public int sendPaperType(int type, String firmwareVersion, OutputStream outputStream, InputStream inputStream, ByteCallback callback) {
        // 不支持打印模式指令
        if (config == null || TextUtils.isEmpty(config.paperTypes)) {
            return -1;
        }

        try {
            // type is a 1-based index into paperTypes, e.g. "101" with type 2 gives -3; type 0 or
            // below throws and also gives -3.
            if (type > config.paperTypes.length()) {
                return -3;
            }
            if (config.paperTypes.charAt(type - 1) == '0') {
                return -3;
            }
        } catch (Exception e) {
            return -3;
        }

        // Reached only when the 1-based flag for type is present and not '0'.
        return DataSend.sendMode(type, outputStream, inputStream, callback, false);
    }

    @Override
    public int queryJobStatus(int size, OutputStream outputStream, InputStream inputStream, ByteCallback callback) {
        // 不支持指令
        if (config == null || config.shutdownTimeRange == null) {
            return -1;
        }

        // shutdownTimeRange[0] is the upper bound and [1] the lower bound, and an upper bound of 0
        // rejects every size. With {120, 10}, size 60 is sent, while 130 or 5 returns -3.
        if (config.shutdownTimeRange[0] == 0 || size > config.shutdownTimeRange[0] || size < config.shutdownTimeRange[1]) {
            return -3;
        }

        return DataSend.sendPageCommand(size, outputStream, inputStream, callback, false);
    }
}
