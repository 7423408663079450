/*
 * Status and RFID adapter. queryPrinterInfo reads a status packet and reports it as unsupported
 * (-3) or failed (-2), or else parses it into a PrinterInfo2. queryPrinterInfoMap returns
 * placeholder RFID values unless the global print parameters report series three; in that case it
 * waits for the printer and parses its RFID reply. EPC support is read from the same global
 * parameters.
 */
package printer.dpi384;

import com.melbebex.www.jcprintersdk.printer.JCPrinter;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;

import protocol.RfidPrinter;

import printer.info.PrinterInfo2;

import printer.protocol.DataSend;
import printer.protocol.PrinterParser;

import printer.constants.PrinterConstants;
import callback.ByteCallback;

/**
 * RFID資訊取得適配器
 */
public class RfidPrinter384 extends RfidPrinter {

    public RfidPrinter384(int dpi) {
        super(dpi);
    }

    @Override
    public PrinterInfo2 queryPrinterInfo(OutputStream os, InputStream in, ByteCallback callback) {
        PrinterInfo2 printStatus = new PrinterInfo2();

        byte[] statusData = DataSend.readStatusPacket(os, in, callback, false);

        // The unsupported check runs first, so a packet that holds both marker sequences reports
        // -3.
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
    public HashMap<String, Object> queryPrinterInfoMap(OutputStream os, InputStream in, ByteCallback callback, String
            hardwareVersion) {
        // This branch touches neither stream; the seven keys get empty strings or -3.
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

        // hardwareVersion is not read on either path.
        byte[] rfidData = DataSend.waitUntilIdle(os, in, callback, false);
        return PrinterParser.parseRfidResponse(rfidData);
    }

    @Override
    public boolean isEpcSupported() {
        return JCPrinter.printParams.isSupportRfid();
    }

}
