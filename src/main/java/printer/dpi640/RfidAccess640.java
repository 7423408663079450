/*
 * RFID and identity adapter with no state of its own. Each method sends one request through
 * DataSend, screens the reply for the unsupported and failed marker sequences, and only then
 * parses it with PrinterParser. The info queries return a PrinterInfo2 or a map of RFID fields,
 * while the two string queries encode failure as the strings "-3", "-2" and "-1", so callers must
 * tell those apart from real results.
 */
package printer.dpi640;

import com.melbebex.www.jcprintersdk.printer.JCPrinter;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;

import printer.base.MetricsLayout;

import printer.info.PrinterInfo2;

import printer.protocol.DataSend;
import printer.protocol.PrinterParser;

import printer.constants.PrinterConstants;
import callback.ByteCallback;

/**
 * RFID
 */
public class RfidAccess640 implements MetricsLayout {

    @Override
    public PrinterInfo2 queryPrinterInfo(OutputStream os, InputStream in, ByteCallback callback) {
        PrinterInfo2 printStatus = new PrinterInfo2();

        byte[] statusData = DataSend.readStatusPacket(os, in, callback, false);

        // Unsupported is checked before failed, so a reply with both markers gives -3.
        if (PrinterParser.containsSequence(statusData, PrinterConstants.STATUS_UNSUPPORTED_RESPONSE)) {
            printStatus.setSupportGetPrinterInfo(-3);
            return printStatus;
        }
        if (PrinterParser.containsSequence(statusData, PrinterConstants.STATUS_FAILED_RESPONSE)) {
            printStatus.setSupportGetPrinterInfo(-2);
            return printStatus;
        }

        return PrinterParser.parseStatusPacket(statusData, false);
    }

    @Override
    public HashMap<String, Object> queryPrinterInfoMap(OutputStream os, InputStream in, ByteCallback
            callback, String hardwareVersion) {
        // When the global print parameters are not series three, a placeholder map is returned
        // without any I/O: empty strings for the three text fields and -3 for the four numeric
        // ones.
        if (!JCPrinter.printParams.isSeriesThree()) {
            HashMap<String, Object> rfidInfo = new HashMap<>(7);
            rfidInfo.put("RfidUuid", "");
            rfidInfo.put("RfidBarCode", "");
            rfidInfo.put("RfidBatchSerialNumber", "");
            rfidInfo.put("RfidAllPaperMetres", -3);
            rfidInfo.put("RfidUsedPaperMetres", -3);
            rfidInfo.put("RfidConsumablesType", -3);
            rfidInfo.put("RfidDefaultState", -3);
            return rfidInfo;
        }

        byte[] rfidData = DataSend.waitUntilIdle(os, in, callback, false);
        return PrinterParser.parseRfidResponse(rfidData);
    }

    @Override
    public String queryPrinterId(OutputStream os, InputStream in, ByteCallback callback) {
        // The same header is sent with 0x09 and then used by extractPayload to find the payload in
        // the reply.
        byte[] replyHead = PrinterConstants.SOFTWARE_VERSION_REPLY;

        byte[] responseData = DataSend.sendDataChunk(os, in, replyHead, 0x09, callback, false);

        if (PrinterParser.containsSequence(responseData, PrinterConstants.STATUS_UNSUPPORTED_RESPONSE)) {
            return "-3";
        }
        if (PrinterParser.containsSequence(responseData, PrinterConstants.STATUS_FAILED_RESPONSE)) {
            return "-2";
        }

        byte[] messageData = PrinterParser.extractPayload(responseData, replyHead);
        if (messageData == null) {
            // -1 means the reply passed both marker checks but no payload could be extracted after
            // the header.
            return "-1";
        }

        return PrinterParser.formatDecimalOrDefault(messageData, false);
    }

    @Override
    public boolean isEpcSupported() {
        return JCPrinter.printParams.isSupportRfid();
    }

    @Override
    public String queryFirmwareVersion(OutputStream os, InputStream in, ByteCallback callback) {
        // Same sequence as queryPrinterId, but with the SERIAL_NUMBER_REPLY header, sendDataBlock
        // instead of sendDataChunk, and formatDecimalOrError for the final text.
        byte[] replyHead = PrinterConstants.SERIAL_NUMBER_REPLY;

        byte[] responseData = DataSend.sendDataBlock(os, in, replyHead, 0x09, callback, false);

        if (PrinterParser.containsSequence(responseData, PrinterConstants.STATUS_UNSUPPORTED_RESPONSE)) {
            return "-3";
        }
        if (PrinterParser.containsSequence(responseData, PrinterConstants.STATUS_FAILED_RESPONSE)) {
            return "-2";
        }

        byte[] messageData = PrinterParser.extractPayload(responseData, replyHead);
        if (messageData == null) {
            return "-1";
        }

        return PrinterParser.formatDecimalOrError(messageData, false);
    }
}
