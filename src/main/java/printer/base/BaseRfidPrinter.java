/*
 * Each identity read sends one request through DataSend, cuts the answer after the expected reply
 * start with PrinterParser.extractPayload, and returns "-1" when that yields null. A non-null
 * payload is formatted with a flag taken from printerType. The combined info object and the RFID
 * map are built locally, with no bytes exchanged, so their streams and callback go unused.
 */
package printer.base;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;

import callback.ByteCallback;
import printer.info.PrinterInfo2;
import printer.constants.PrinterConstants;
import printer.protocol.DataSend;
import printer.protocol.PrinterParser;

/**
 * Base of the information-query sets: the identity strings are read one by one from PrinterInfo
 * keys 9 and 12; the combined query and the RFID map answer "not supported" (-3) unless a subclass
 * reads them.
 */
public abstract class BaseRfidPrinter implements MetricsLayout {
    /**
     * Only its comparison with 2 is used here: a value below 2 passes true to both payload
     * formatters.
     */
    public int printerType;

    public BaseRfidPrinter(int printerType) {
        this.printerType = printerType;
    }

    @Override
    public PrinterInfo2 queryPrinterInfo(OutputStream outputStream, InputStream inputStream, ByteCallback callback) {
        // A fresh object whose only field set is the supported flag.
        PrinterInfo2 info = new PrinterInfo2();
        info.setSupportGetPrinterInfo(-3);
        return info;
    }

    @Override
    public HashMap queryPrinterInfoMap(OutputStream outputStream, InputStream inputStream, ByteCallback callback, String hardwareVersion) {
        // The defaults are filled first and RfidDefaultState is written after them, so the -3
        // stands even if initRfidDefaults set that key.
        HashMap<String, Object> map = new HashMap<>(7);
        PrinterParser.initRfidDefaults(map);
        map.put("RfidDefaultState", -3);
        return map;
    }

    /** PrinterInfo key 9, read as RfidTagReader reads it. */
    @Override
    public String queryPrinterId(OutputStream outputStream, InputStream inputStream, ByteCallback callback) {
        byte[] reply = DataSend.sendDataChunk(outputStream, inputStream, PrinterConstants.SOFTWARE_VERSION_REPLY, 9, callback, true);
        byte[] payload = PrinterParser.extractPayload(reply, PrinterConstants.SOFTWARE_VERSION_REPLY);
        // For example, printerType 1 passes true and printerType 2 passes false; an empty reply or
        // a missing reply start gives "-1" before any formatting.
        return payload == null ? "-1" : PrinterParser.formatDecimalOrDefault(payload, printerType < 2);
    }

    /** PrinterInfo key 12. */
    @Override
    public String queryFirmwareVersion(OutputStream outputStream, InputStream inputStream, ByteCallback callback) {
        byte[] reply = DataSend.sendDataBlock(outputStream, inputStream, PrinterConstants.HARDWARE_VERSION_REPLY, 9, callback, true);
        byte[] payload = PrinterParser.extractPayload(reply, PrinterConstants.HARDWARE_VERSION_REPLY);
        // Same path as queryPrinterId but through sendDataBlock and formatDecimalOrError, with the
        // key 12 reply start.
        return payload == null ? "-1" : PrinterParser.formatDecimalOrError(payload, printerType < 2);
    }

    /**
     * Families built on this base report no EPC support unless they override it.
     */
    @Override
    public boolean isEpcSupported() {
        return false;
    }
}
