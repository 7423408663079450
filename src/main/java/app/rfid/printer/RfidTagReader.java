/*
 * Answers printer and RFID queries for the MetricsLayout interface. Printer info comes from the
 * global JCPrinter.printParams rather than from the device; the RFID map is read from the device
 * only on firmware 3 or higher, with fixed placeholders otherwise. The two version queries send a
 * request, strip the reply head with PrinterParser.extractPayload and format the payload as text,
 * returning "-1" when no payload is found. printerLevel below 2 switches the formatting flag
 * passed to the parser.
 */
package app.rfid.printer;

import com.melbebex.www.jcprintersdk.printer.JCPrinter;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;

import callback.ByteCallback;
import printer.constants.PrinterConstants;
import printer.info.PrinterInfo2;
import printer.base.MetricsLayout;
import printer.protocol.DataSend;
import printer.protocol.PrinterParser;

/**
 * Reads UUID plus barcode-style identifiers from RFID tags.
 */
public class RfidTagReader implements MetricsLayout {

    public int printerLevel;

    public RfidTagReader(int printerLevel) {
        this.printerLevel = printerLevel;
    }

    @Override
    public PrinterInfo2 queryPrinterInfo(OutputStream socketOutputStream,
                                   InputStream socketInputStream, ByteCallback callback) {
        // Writes -3 into the shared global params and returns that same object, so every holder of
        // printParams sees the change; the streams and callback go unused.
        JCPrinter.printParams.setSupportGetPrinterInfo(-3);
        return JCPrinter.printParams;
    }

    @Override
    public HashMap<String, Object> queryPrinterInfoMap(OutputStream socketOutputStream,
                                               InputStream socketInputStream, ByteCallback callback,
                                               String firmwareVersion) {
        // Capacity 7 matches the seven fallback keys; on firmware 3 or higher the map is replaced
        // by the parser's result.
        HashMap<String, Object> rfidInfo = new HashMap<>(7);

        // Double.parseDouble throws for a null or non-numeric firmware string.
        if (Double.parseDouble(firmwareVersion) >= 3) {
            byte[] rawResponse = DataSend.waitUntilIdle(socketOutputStream, socketInputStream,
                    callback, true);
            rfidInfo = PrinterParser.parseRfidResponse(rawResponse);
        } else {
            // Without I/O, the string fields are set to empty and the numeric fields to -3.
            rfidInfo.put("RfidUuid", "");
            rfidInfo.put("RfidBarCode", "");
            rfidInfo.put("RfidBatchSerialNumber", "");
            rfidInfo.put("RfidAllPaperMetres", -3);
            rfidInfo.put("RfidUsedPaperMetres", -3);
            rfidInfo.put("RfidConsumablesType", -3);
            rfidInfo.put("RfidDefaultState", -3);
        }

        return rfidInfo;
    }

    @Override
    public String queryPrinterId(OutputStream socketOutputStream,
                              InputStream socketInputStream, ByteCallback callback) {
        byte[] replyHead = PrinterConstants.SOFTWARE_VERSION_REPLY;
        // The same reply head goes to the send call and to extractPayload, so the two must agree
        // for a payload to be found.
        byte[] uuidPayload = DataSend.sendDataChunk(socketOutputStream, socketInputStream, replyHead, 9, callback, true);
        uuidPayload = PrinterParser.extractPayload(uuidPayload, replyHead);

        if (uuidPayload == null) {
            return "-1";
        }

        // The flag is true only when printerLevel is below 2.
        return PrinterParser.formatDecimalOrDefault(uuidPayload, printerLevel < 2);
    }

    @Override
    public String queryFirmwareVersion(OutputStream socketOutputStream,
                                 InputStream socketInputStream, ByteCallback callback) {
        byte[] replyHead = PrinterConstants.HARDWARE_VERSION_REPLY;
        // Unlike queryPrinterId, this uses sendDataBlock, the HARDWARE_VERSION_REPLY head and
        // formatDecimalOrError.
        byte[] barCodePayload = DataSend.sendDataBlock(socketOutputStream, socketInputStream,
                replyHead, 9, callback, true);
        barCodePayload = PrinterParser.extractPayload(barCodePayload, replyHead);

        if (barCodePayload == null) {
            return "-1";
        }

        return PrinterParser.formatDecimalOrError(barCodePayload, printerLevel < 2);
    }

    @Override
    public boolean isEpcSupported() {
        // Always reports no EPC support, whatever the printer.
        return false;
    }
}
