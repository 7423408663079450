/*
 * Reads device information over the given streams for the printer's metrics interface. A status
 * packet becomes a PrinterInfo2, a device query becomes the RFID field map, and two request/reply
 * exchanges are reduced to strings through PrinterParser, with "-1" when no payload is found.
 */
package app.p1print;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;

import printer.info.PrinterInfo2;

import printer.protocol.DataSend;

import printer.protocol.PrinterParser;

import printer.constants.PrinterConstants;

import callback.ByteCallback;

import printer.base.MetricsLayout;

public class RfidInfoReader implements MetricsLayout {
    public int type;

    public RfidInfoReader(int type) {
        this.type = type;
    }

    @Override
    public boolean isEpcSupported() {
        return false;
    }

    @Override
    public PrinterInfo2 queryPrinterInfo(OutputStream os, InputStream is, ByteCallback cb) {
        PrinterInfo2 printerInfo = new PrinterInfo2();
        byte[] resps = DataSend.readStatusPacket(os, is, cb, false);
        // An unsupported reply sets support to -3 and a failed one to -2; in both cases the rest
        // of the returned object stays as constructed.
        if (PrinterParser.containsSequence(resps, PrinterConstants.STATUS_UNSUPPORTED_RESPONSE)) {
            printerInfo.setSupportGetPrinterInfo(-3);
            return printerInfo;
        }
        if (PrinterParser.containsSequence(resps, PrinterConstants.STATUS_FAILED_RESPONSE)) {
            printerInfo.setSupportGetPrinterInfo(-2);
            return printerInfo;
        }
        return PrinterParser.parseStatusPacket(resps, false);
    }

    @Override
    public HashMap<String, Object> queryPrinterInfoMap(OutputStream os, InputStream is, ByteCallback cb, String ver) {
        HashMap<String, Object> hashMap = new HashMap<>(7);
        // ver must parse as a number, and a non-numeric value throws NumberFormatException. "1.0"
        // yields the placeholders below, while "1.01" or higher queries the device.
        double version = Double.parseDouble(ver);
        boolean queriesDevice = version >= 1.01;
        if (queriesDevice) {
            return PrinterParser.parseRfidResponse(DataSend.waitUntilIdle(os, is, cb, true));
        }
        // The placeholders keep every key present: empty strings for the text fields and -3 for
        // the numeric ones.
        hashMap.put("RfidUuid", "");
        hashMap.put("RfidBarCode", "");
        hashMap.put("RfidBatchSerialNumber", "");
        hashMap.put("RfidAllPaperMetres", -3);
        hashMap.put("RfidUsedPaperMetres", -3);
        hashMap.put("RfidConsumablesType", -3);
        hashMap.put("RfidDefaultState", -3);
        return hashMap;
    }

    @Override
    public String queryPrinterId(OutputStream os, InputStream is, ByteCallback cb) {
        byte[] replyHead = PrinterConstants.SOFTWARE_VERSION_REPLY;
        byte[] response = DataSend.sendDataChunk(os, is, replyHead, 9, cb, false);
        byte[] result = PrinterParser.extractPayload(response, replyHead);
        // A reply without a payload after the expected header yields "-1".
        return result == null ? "-1" : PrinterParser.formatDecimalOrDefault(result, false);
    }

    @Override
    public String queryFirmwareVersion(OutputStream os, InputStream is, ByteCallback cb) {
        byte[] replyHead = PrinterConstants.BATTERY_REPLY;
        byte[] response = DataSend.sendDataBlock(os, is, replyHead, 9, cb, false);
        byte[] result = PrinterParser.extractPayload(response, replyHead);
        // Same exchange as queryPrinterId but through sendDataBlock, with the payload formatted by
        // formatDecimalOrError.
        return result == null ? "-1" : PrinterParser.formatDecimalOrError(result, false);
    }
}
