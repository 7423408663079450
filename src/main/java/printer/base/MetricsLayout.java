/*
 * Declares the five information queries that PrinterFactory hands JCPrinter. BaseRfidPrinter gives
 * defaults for all five, and each stream-taking query talks over the given streams.
 */
package printer.base;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;

import callback.ByteCallback;
import printer.info.PrinterInfo2;

/**
 * A printer's information queries (identity, versions, RFID).
 */
public interface MetricsLayout {
    PrinterInfo2 queryPrinterInfo(OutputStream outputStream, InputStream inputStream, ByteCallback callback);

    /**
     * The base implementation ignores hardwareVersion.
     */
    HashMap queryPrinterInfoMap(OutputStream outputStream, InputStream inputStream, ByteCallback callback, String hardwareVersion);

    String queryPrinterId(OutputStream outputStream, InputStream inputStream, ByteCallback callback);

    String queryFirmwareVersion(OutputStream outputStream, InputStream inputStream, ByteCallback callback);

    boolean isEpcSupported();
}
