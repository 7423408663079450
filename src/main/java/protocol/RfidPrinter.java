/*
 * Reads printer status and RFID label data over the given streams. queryPrinterInfo sends a status
 * request and turns the reply into a PrinterInfo2, or into an error code when the reply holds a
 * known failure frame. queryPrinterInfoMap skips the printer entirely when the shared print
 * parameters report no RFID support and returns a placeholder map instead. EPC support is read
 * from the same shared print parameters.
 */
package protocol;

import com.melbebex.www.jcprintersdk.printer.JCPrinter;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;

import printer.base.BaseRfidPrinter;

import printer.info.PrinterInfo2;

import printer.protocol.DataSend;
import printer.protocol.PrinterParser;

import printer.constants.PrinterConstants;

import callback.ByteCallback;

public class RfidPrinter extends BaseRfidPrinter {
    public RfidPrinter(int printerType) {
        super(printerType);
    }

    @Override
    public PrinterInfo2 queryPrinterInfo(
            OutputStream outputStream, InputStream inputStream, ByteCallback byteCallback) {
        // This object is returned only on the two error paths; a parsed reply comes back as a
        // separate PrinterInfo2.
        PrinterInfo2 printerInfo = new PrinterInfo2();
        byte[] sendBytes = DataSend.readStatusPacket(outputStream, inputStream, byteCallback, false);
        // The unsupported answer is checked first, so a reply containing both answers reports -3, not -2.
        // Only a reply with neither frame is parsed.
        if (PrinterParser.containsSequence(sendBytes, PrinterConstants.STATUS_UNSUPPORTED_RESPONSE)) {
            printerInfo.setSupportGetPrinterInfo(-3);
            return printerInfo;
        } else if (PrinterParser.containsSequence(sendBytes, PrinterConstants.STATUS_FAILED_RESPONSE)) {
            printerInfo.setSupportGetPrinterInfo(-2);
            return printerInfo;
        } else {
            return PrinterParser.parseStatusPacket(sendBytes, false);
        }
    }

    @Override
    public HashMap<String, Object> queryPrinterInfoMap(
            OutputStream outputStream,
            InputStream inputStream,
            ByteCallback byteCallback,
            String timeout) {
        HashMap<String, Object> hashMap;
        if (!JCPrinter.printParams.isSupportRfid()) {
            // No RFID support: empty texts and -3 for every numeric field.
            hashMap = new HashMap<String, Object>(7);
            hashMap.put("RfidUuid", "");
            hashMap.put("RfidBarCode", "");
            hashMap.put("RfidBatchSerialNumber", "");
            hashMap.put("RfidAllPaperMetres", -3);
            hashMap.put("RfidUsedPaperMetres", -3);
            hashMap.put("RfidConsumablesType", -3);
            hashMap.put("RfidDefaultState", -3);
            return hashMap;
        }
        // With RFID supported, the reply returned after waiting for idle is parsed into the map.
        byte[] sendBytes = DataSend.waitUntilIdle(outputStream, inputStream, byteCallback, false);
        return PrinterParser.parseRfidResponse(sendBytes);
    }

    @Override
    public boolean isEpcSupported() {
        // Reads the shared print-parameter flag on each call rather than caching it.
        return JCPrinter.printParams.isPrinterSupportWriteRfid();
    }
}
