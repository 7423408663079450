/*
 * Reads printer information over raw streams: a status packet, RFID reader parameters, the printer
 * ID and the firmware version. The status, ID and firmware queries send through DataSend and check
 * the reply for the busy sequence, then for the failure response, before parsing. Failures come
 * back in-band: -3 for busy, -2 for failure, and -1 for a missing payload, either as strings or in
 * the PrinterInfo2 support flag. The RFID and EPC answers depend on flag strings in the
 * PrinterConfig set through setConfig.
 */
package printer.commands;

import android.text.TextUtils;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;

import util.PrinterInfoDefaults;

import printer.info.PrinterConfig;
import printer.info.PrinterInfo2;

import printer.protocol.DataSend;

import printer.protocol.PrinterParser;

import printer.constants.PrinterConstants;

import callback.ByteCallback;

import printer.base.MetricsLayout;

public class TextCommandAdapter implements MetricsLayout {
    public PrinterConfig config;
    public void setConfig(PrinterConfig config) {
        this.config = config;
    }

    @Override
    public PrinterInfo2 queryPrinterInfo(OutputStream outputStream, InputStream inputStream, ByteCallback callback) {
        PrinterInfo2 result = new PrinterInfo2();

        byte[] statusPacket = DataSend.readStatusPacket(outputStream, inputStream, callback, false);

        // Checked before the failure response, so a packet holding both markers is reported as
        // busy (-3).
        if (PrinterParser.containsSequence(statusPacket, PrinterConstants.BUSY_SEQUENCE)) {
            result.setSupportGetPrinterInfo(-3);
            return result;
        }

        if (PrinterParser.containsSequence(statusPacket, PrinterConstants.STATUS_FAILED_RESPONSE)) {
            result.setSupportGetPrinterInfo(-2);
            return result;
        }

        // Only a reply free of both markers is parsed into a full PrinterInfo2.
        return PrinterParser.parseStatusPacket(statusPacket, false);
    }

    // 获取读头参数
    @Override
    public HashMap<String, Object> queryPrinterInfoMap(OutputStream outputStream, InputStream inputStream, ByteCallback callback, String hardwareVersion) {
        // No config or empty flags gives the defaults built with true, both of the first two flags
        // '0' gives the defaults built with false, and anything else queries the printer.
        if (config == null || TextUtils.isEmpty(config.supportedRfid)) {
            return PrinterInfoDefaults.getDefaults(true);
        }

        if (config.supportedRfid.charAt(0) == '0' && config.supportedRfid.charAt(1) == '0') {
            return PrinterInfoDefaults.getDefaults(false);
        }

        byte[] result = DataSend.waitUntilIdle(outputStream, inputStream, callback, false);

        return PrinterParser.parseRfidResponse(result);
    }

    @Override
    public String queryPrinterId(OutputStream outputStream, InputStream inputStream, ByteCallback callback) {
        byte[] cmd = PrinterConstants.STATUS_CMD;
        byte[] result = DataSend.sendDataChunk(outputStream, inputStream, cmd, 9, callback, false);

        String resultStr = "";

        if (PrinterParser.containsSequence(result, PrinterConstants.BUSY_SEQUENCE)) {
            resultStr = "-3";

            return resultStr;
        }

        if (PrinterParser.containsSequence(result, PrinterConstants.STATUS_FAILED_RESPONSE)) {
            resultStr = "-2";

            return resultStr;
        }

        // A null result from extractPayload yields "-1"; otherwise the payload is formatted as a
        // decimal string.
        byte[] payload = PrinterParser.extractPayload(result, cmd);
        if (payload != null) {
            resultStr = PrinterParser.formatDecimalOrDefault(payload, false);
        } else {
            resultStr = "-1";
        }

        return resultStr;
    }

    @Override
    public boolean isEpcSupported() {
        // True only when the first high-frequency flag is '1'; a null config or empty flags give
        // false.
        return config != null && !TextUtils.isEmpty(config.rfidHighFrequency) && config.rfidHighFrequency.charAt(0) == '1';
    }

    @Override
    public String queryFirmwareVersion(OutputStream outputStream, InputStream inputStream, ByteCallback callback) {
        byte[] replyHead = PrinterConstants.SOFTWARE_VERSION_REPLY;
        // The same reply-head bytes are sent here and used below to locate the payload in the
        // reply.
        byte[] result = DataSend.sendDataBlock(outputStream, inputStream, replyHead, 9, callback, false);

        String resultStr = "";

        if (PrinterParser.containsSequence(result, PrinterConstants.BUSY_SEQUENCE)) {
            resultStr = "-3";

            return resultStr;
        }

        if (PrinterParser.containsSequence(result, PrinterConstants.STATUS_FAILED_RESPONSE)) {
            resultStr = "-2";

            return resultStr;
        }

        byte[] payload = PrinterParser.extractPayload(result, replyHead);
        if (payload != null) {
            // Uses the error-variant formatter, unlike the default-variant formatter in the ID
            // query.
            resultStr = PrinterParser.formatDecimalOrError(payload, false);
        } else {
            resultStr = "-1";
        }

        return resultStr;
    }
}
