// Stand-in for the SNBC barcode printer SDK's Bluetooth port (vendor jar, not served; imported as port.* and
// app.port.*): a serial-port (RFCOMM SPP) link to the printer with the members its callers use. The SNBC
// printer is a device: without one in reach, open() fails with an IOException.
package port;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

public class PrinterPort {
    public static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    public final BluetoothAdapter adapter;
    public final String address;
    public String charset = "UTF-8";
    public int timeoutMs = 2000;
    public BluetoothSocket socket;
    public InputStream input;
    public OutputStream output;

    public PrinterPort(BluetoothAdapter adapter, String address) {
        this.adapter = adapter;
        this.address = address;
    }

    public void setCharset(String charset) {
        this.charset = charset;
    }

    public void setTimeout(int timeoutMs) {
        this.timeoutMs = timeoutMs;
    }

    public void open() throws IOException {
        if (adapter == null) throw new IOException("no Bluetooth adapter");
        try {
            socket = adapter.getRemoteDevice(address).createRfcommSocketToServiceRecord(SPP_UUID);
            socket.connect();
            input = socket.getInputStream();
            output = socket.getOutputStream();
        } catch (IOException | RuntimeException e) {
            close();
            throw e instanceof IOException ? (IOException) e : new IOException(e);
        }
    }

    /** True while the link is open. */
    public boolean isOpen() {
        BluetoothSocket s = socket;
        return s != null && s.isConnected();
    }

    public void close() throws IOException {
        BluetoothSocket s = socket;
        socket = null;
        input = null;
        output = null;
        if (s != null) s.close();
    }

    public void write(String text) throws IOException {
        write(text.getBytes(charset));
    }

    public void write(byte[] data) throws IOException {
        if (output == null) throw new IOException("port not open");
        output.write(data);
        output.flush();
    }

    /** Reads what has arrived (without waiting) into buffer; returns the count. */
    public int read(byte[] buffer) throws IOException {
        if (input == null) throw new IOException("port not open");
        int n = Math.min(input.available(), buffer.length);
        return n > 0 ? input.read(buffer, 0, n) : 0;
    }

    /** Discards what has arrived. */
    public void clear() throws IOException {
        if (input == null) return;
        while (input.available() > 0) {
            if (input.skip(input.available()) <= 0) break;
        }
    }
}
