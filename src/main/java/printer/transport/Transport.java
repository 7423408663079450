package printer.transport;

import android.app.Application;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * The byte link to a printer. The SDK writes requests to getOutputStream and polls
 * getInputStream's available() for replies, never blocking on read.
 */
public interface Transport {
    boolean connect();

    boolean isConnected();

    InputStream getInputStream();

    OutputStream getOutputStream();

    void disconnect();

    void close();

    /** Whether the link can be used now (e.g. Bluetooth still on). */
    boolean checkReady(Application application);
}
