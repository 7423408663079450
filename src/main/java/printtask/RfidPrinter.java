/*
 * Reads printer status and RFID consumable details for a BaseRfidPrinter. Status replies become
 * support codes or parsed info, and the RFID map is filled with placeholders when the print
 * parameters report no RFID support.
 */
package printtask;

import com.melbebex.www.jcprintersdk.printer.JCPrinter;

import callback.ByteCallback;
import printer.constants.PrinterConstants;
import printer.info.PrinterInfo2;
import printer.protocol.DataSend;
import printer.protocol.PrinterParser;
import printer.base.BaseRfidPrinter;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;

public class RfidPrinter extends BaseRfidPrinter {
    public RfidPrinter(int printerType) {
        super(printerType);
    }

    @Override
    public PrinterInfo2 queryPrinterInfo(OutputStream os, InputStream is, ByteCallback callback) {
        PrinterInfo2 printerInfo = new PrinterInfo2();
        byte[] reply = DataSend.readStatusPacket(os, is, callback, false);
        // The unsupported marker is checked first, so a reply containing both markers gives -3
        // instead of -2; only a reply with neither is parsed.
        if (PrinterParser.containsSequence(reply, PrinterConstants.STATUS_UNSUPPORTED_RESPONSE)) {
            printerInfo.setSupportGetPrinterInfo(-3);
            return printerInfo;
        }
        if(PrinterParser.containsSequence(reply,PrinterConstants.STATUS_FAILED_RESPONSE)){
            printerInfo.setSupportGetPrinterInfo(-2);
            return printerInfo;
        }
        return PrinterParser.parseStatusPacket(reply, false);
    }

    @Override
    public HashMap queryPrinterInfoMap(OutputStream os, InputStream is, ByteCallback callback, String deviceType) {

        if(!JCPrinter.printParams.isSupportRfid()){
            // The seven placeholder entries use empty strings for the text fields and -3 for the
            // numeric ones, and the printer is not contacted.
            HashMap<String, Object> deviceRfid = new HashMap<>(7);
            deviceRfid.put("RfidUuid", "");
            deviceRfid.put("RfidBarCode", "");
            deviceRfid.put("RfidBatchSerialNumber", "");
            deviceRfid.put("RfidAllPaperMetres", -3);
            deviceRfid.put("RfidUsedPaperMetres", -3);
            deviceRfid.put("RfidConsumablesType", -3);
            deviceRfid.put("RfidDefaultState", -3);

            return deviceRfid;
        }

        // The RFID map is parsed from the reply that waitUntilIdle returns.
        byte[] reply = DataSend.waitUntilIdle(os, is, callback, false);
        return PrinterParser.parseRfidResponse(reply);

    }

    @Override
    public boolean isEpcSupported() {
        // EPC support follows the print parameters' write-RFID flag, not a query to the printer.
        return JCPrinter.printParams.isPrinterSupportWriteRfid();
    }
}
