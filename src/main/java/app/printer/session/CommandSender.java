/*
 * Range-checks setting values and forwards each accepted one to a DataSend command, returning
 * DataSend's result, or -3 without sending anything when a value is out of range.
 */
package app.printer.session;

import callback.ByteCallback;
import printer.base.CommandCallback;
import printer.protocol.DataSend;

import java.io.InputStream;
import java.io.OutputStream;

public class CommandSender implements CommandCallback {
    /**
     * Read only by sendPaperType; set once by the constructor.
     */
    public int level;

    public CommandSender(int level) {
        this.level = level;
    }

    // region 配置方法
    @Override
    public int queryPrintStatus(int mode, OutputStream outputStream, InputStream inputStream, ByteCallback callback) {
        // Forwarded with no range check on mode.
        return DataSend.sendStatusCommand(mode, outputStream, inputStream, callback);
    }

    @Override
    public int sendPrintSettings(String hardwareVersion, int density, OutputStream outputStream, InputStream inputStream, ByteCallback callback) {
        // Accepts 1 to 15 inclusive; hardwareVersion plays no part in the check.
        if (density < 1 || density > 15) {
            return -3;
        } else {
            return DataSend.sendDensity(density, outputStream, inputStream, callback, false);
        }
    }

    @Override
    public int sendPaperType(int type, String firmwareVersion, OutputStream outputStream, InputStream inputStream, ByteCallback callback) {
        // Below level 2 only types 1, 2, 3 and 5 are accepted; from level 2 on, any value is sent
        // unchecked.
        if (level < 2 && (type == 4 || type > 5 || type < 1)) {
            return -3;
        } else {
            return DataSend.sendMode(type, outputStream, inputStream, callback, false);
        }
    }

    @Override
    public int queryJobStatus(int paperType, OutputStream outputStream, InputStream inputStream, ByteCallback callback) {
        // Only 1 to 4 pass, so 0 or 5 returns -3 without writing to the stream.
        if (paperType > 4 || paperType < 1) {
            return -3;
        } else {
            return DataSend.sendPageCommand(paperType, outputStream, inputStream, callback, false);
        }
    }
    // endregion
}
