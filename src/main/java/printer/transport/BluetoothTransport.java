/*
 * Opens, holds and closes one printer link per instance. connect first tears down any earlier
 * link, then looks the address up among the registered connectors. A hit opens the link through
 * that connector; otherwise an RFCOMM socket to the SPP service is wrapped as a Link. Both streams
 * are cached, and connected is set only after both were obtained. Any failure logs and
 * disconnects, leaving the streams null.
 */
package printer.transport;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import app.config.PrintLog;

/**
 * Serial-port (RFCOMM SPP) link to a Bluetooth printer. An address may be registered with a
 * Connector (a device without a radio, e.g. a printer stand-in): connect then opens the link
 * through it instead of a Bluetooth socket; everything above the streams stays the same.
 */
public class BluetoothTransport implements Transport {
    /**
     * The well-known Serial Port Profile service UUID, asked for on the remote device.
     */
    public static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    /** One open link: its two streams and how to close it. */
    public interface Link {
        InputStream getInputStream() throws IOException;

        OutputStream getOutputStream() throws IOException;

        void close() throws IOException;
    }

    /** Opens a link to the device at an address. */
    public interface Connector {
        Link open(String address) throws IOException;
    }

    /**
     * Register, unregister and the lookup in connect all upper-case the address, so its letter
     * case does not matter. The concurrent map lets registration run while another thread
     * connects.
     */
    public static final Map<String, Connector> connectors = new ConcurrentHashMap<>();

    public static void registerConnector(String address, Connector connector) {
        connectors.put(address.toUpperCase(), connector);
    }

    public static void unregisterConnector(String address) {
        connectors.remove(address.toUpperCase());
    }

    public final String address;
    public volatile Link link;
    public volatile InputStream inputStream;
    public volatile OutputStream outputStream;
    public volatile boolean connected;
    /**
     * Set on each connect attempt; checkReady uses it to skip the Bluetooth adapter check.
     */
    public boolean viaConnector;

    public BluetoothTransport(String address) {
        this.address = address;
    }

    @Override
    public synchronized boolean connect() {
        // Closing any earlier link first means a second connect replaces the first link instead of
        // holding two.
        disconnect();
        try {
            // A null address skips the lookup, where toUpperCase would throw.
            Connector connector = address == null ? null : connectors.get(address.toUpperCase());
            if (connector != null) {
                viaConnector = true;
                link = connector.open(address);
            } else {
                viaConnector = false;
                BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                // Returns false with no log, and connected is still false from the disconnect
                // above.
                if (adapter == null || !adapter.isEnabled()) return false;
                BluetoothDevice device = adapter.getRemoteDevice(address);
                final BluetoothSocket socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
                // Blocks until the link is up or throws, and a throw lands in the catch below.
                socket.connect();
                link = new Link() {
                    @Override
                    public InputStream getInputStream() throws IOException {
                        return socket.getInputStream();
                    }

                    @Override
                    public OutputStream getOutputStream() throws IOException {
                        return socket.getOutputStream();
                    }

                    @Override
                    public void close() throws IOException {
                        socket.close();
                    }
                };
            }
            // If getting either stream throws, the catch's disconnect closes the link just opened.
            inputStream = link.getInputStream();
            outputStream = link.getOutputStream();
            connected = true;
            return true;
        } catch (Exception e) {
            PrintLog.info("BluetoothTransport", "connect", "failed: " + e.getMessage());
            disconnect();
            return false;
        }
    }

    @Override
    public boolean isConnected() {
        return connected;
    }

    @Override
    public InputStream getInputStream() {
        return inputStream;
    }

    @Override
    public OutputStream getOutputStream() {
        return outputStream;
    }

    @Override
    public synchronized void disconnect() {
        // isConnected answers false before the close starts. Close errors are dropped, and the
        // streams are nulled only after the link is closed.
        connected = false;
        Link current = link;
        link = null;
        if (current != null) {
            try {
                current.close();
            } catch (IOException ignored) {
            }
        }
        inputStream = null;
        outputStream = null;
    }

    @Override
    public void close() {
        disconnect();
    }

    @Override
    public boolean checkReady(Application application) {
        // A link via a connector stays ready without a Bluetooth radio; a socket link also needs
        // the adapter present and enabled.
        if (!connected) return false;
        if (viaConnector) return true;
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }
}
