/*
 * Queries printer identity and status over the given streams. Each query sends a request through
 * DataSend, then PrinterParser checks the raw reply for error markers and extracts or decodes its
 * payload. Failures come back as values: -3 or -2 in PrinterInfo2, or the strings "-1" and "-3",
 * not as exceptions raised in this class. version is stored by the constructor and not read by
 * these methods.
 */
package app.printer.session;

import com.melbebex.www.jcprintersdk.printer.JCPrinter;

import callback.ByteCallback;
import printer.constants.PrinterConstants;
import printer.base.MetricsLayout;
import printer.info.PrinterInfo2;
import printer.protocol.DataSend;
import printer.protocol.PrinterParser;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;

public class StatusReader implements MetricsLayout {
    public int version;

    public StatusReader(int version) {
        this.version = version;
    }

    @Override
    public PrinterInfo2 queryPrinterInfo(OutputStream outputStream, InputStream inputStream, ByteCallback callback) {
        PrinterInfo2 printerInfo = new PrinterInfo2();

        byte[] statusResult = DataSend.readStatusPacket(outputStream, inputStream, callback, false);

        // The error marker is checked before the failure marker, so a reply containing both
        // reports -3.
        if (PrinterParser.containsSequence(statusResult, PrinterConstants.ERROR_RESPONSE)) {
            printerInfo.setSupportGetPrinterInfo(-3);
        } else if (PrinterParser.containsSequence(statusResult, PrinterConstants.STATUS_FAILED_RESPONSE)) {
            printerInfo.setSupportGetPrinterInfo(-2);
        } else {
            printerInfo = PrinterParser.parseStatusPacket(statusResult, false);
        }
        return printerInfo;
    }

    // region 通信方法
    @Override
    public String queryPrinterId(OutputStream outputStream, InputStream inputStream, ByteCallback callback) {
        // Asks for a 1 + 8 byte serial-number reply; if no payload can be extracted, the result is
        // "-1".
        byte[] frame = DataSend.sendDataBlock(outputStream, inputStream, PrinterConstants.SERIAL_NUMBER_REPLY, 1 + 8, callback, false);

        byte[] payload = PrinterParser.extractPayload(frame, PrinterConstants.SERIAL_NUMBER_REPLY);
        if (payload == null) {
            return "-1";
        } else {
            return PrinterParser.formatDecimalOrError(payload, false);
        }
    }

    @Override
    public String queryFirmwareVersion(OutputStream outputStream, InputStream inputStream, ByteCallback callback) {
        byte[] frame = DataSend.sendDataChunk(outputStream, inputStream, PrinterConstants.SOFTWARE_VERSION_REPLY, 1 + 8, callback, false);

        // An error marker gives "-3" and a missing payload gives "-1". Unlike queryPrinterId, the
        // payload is formatted with formatDecimalOrDefault.
        if (PrinterParser.containsSequence(frame, PrinterConstants.ERROR_RESPONSE)) {
            return "-3";
        } else {
            byte[] payload = PrinterParser.extractPayload(frame, PrinterConstants.SOFTWARE_VERSION_REPLY);
            if (payload == null) {
                return "-1";
            } else {
                return PrinterParser.formatDecimalOrDefault(payload, false);
            }
        }
    }

    @Override
    public HashMap<String, Object> queryPrinterInfoMap(OutputStream outputStream, InputStream inputStream, ByteCallback callback, String hardwareVersion) {
        // hardwareVersion is not used; the reply is parsed as an RFID response map.
        byte[] payloadFrame = DataSend.waitUntilIdle(outputStream, inputStream, callback, true);
        return PrinterParser.parseRfidResponse(payloadFrame);
    }

    @Override
    public boolean isEpcSupported() {
        // True only for printer types 0x802 and 0x804, the same types for which printPage writes
        // an RFID payload.
        return JCPrinter.printerType == 0x802 || JCPrinter.printerType == 0x804;
    }
    // endregion
}
