package printer.base;

import java.io.InputStream;
import java.io.OutputStream;

import callback.ByteCallback;

/**
 * A printer's setting commands. Results: 0 ok, -1 refused, -2 busy, -3 not supported, -4 no reply.
 */
public interface CommandCallback {
    /** Sends the print density (SetDensity). */
    int sendPrintSettings(String hardwareVersion, int density, OutputStream outputStream, InputStream inputStream, ByteCallback callback);

    /** Sends the paper (label) type (SetLabelType). */
    int sendPaperType(int type, String firmwareVersion, OutputStream outputStream, InputStream inputStream, ByteCallback callback);

    int queryPrintStatus(int value, OutputStream outputStream, InputStream inputStream, ByteCallback callback);

    int queryJobStatus(int rowMode, OutputStream outputStream, InputStream inputStream, ByteCallback callback);
}
