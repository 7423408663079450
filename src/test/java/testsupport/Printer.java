package testsupport;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.melbebex.android.jxc.common.printer.JCPrinterManager;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.Collections;
import java.util.List;

import printer.transport.BluetoothTransport;
import printerstandin.PrinterStandIn;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the phone around the printer stand-in: Bluetooth on, the stand-in paired under a B21 name and installed
 * for its address, the ACL-disconnected broadcast sent when its link closes (as the Bluetooth stack does), and each
 * permission the app's manifest asks for granted. pair() once per test (Robolectric gives each test a new phone),
 * unpair() after it.
 */
public final class Printer {
    public static final String ADDRESS = "00:11:22:33:44:77";
    public static final String NAME = "B21-STANDIN";
    private static PrinterStandIn standIn;

    private Printer() {
    }

    public static synchronized PrinterStandIn pair() {
        Application app = RuntimeEnvironment.getApplication();
        try {
            PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
            if (info.requestedPermissions != null) shadowOf(app).grantPermissions(info.requestedPermissions);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice(ADDRESS);
        shadowOf(device).setName(NAME);
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        shadowOf(adapter).setBondedDevices(Collections.singleton(device));
        standIn = new PrinterStandIn(ADDRESS);
        PrinterStandIn printer = standIn;
        // The stand-in's link, with the stack's broadcast when it closes.
        BluetoothTransport.registerConnector(ADDRESS, address -> {
            BluetoothTransport.Link link = printer.open(address);
            return new BluetoothTransport.Link() {
                public InputStream getInputStream() throws IOException {
                    return link.getInputStream();
                }

                public OutputStream getOutputStream() throws IOException {
                    return link.getOutputStream();
                }

                public void close() throws IOException {
                    link.close();
                    Intent gone = new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, device);
                    new Handler(Looper.getMainLooper()).post(() -> app.sendBroadcast(gone));
                }
            };
        });
        return printer;
    }

    /** Pairs the stand-in and connects the app's printer manager to it, as the printer screen does. */
    public static PrinterStandIn connect() {
        PrinterStandIn printer = pair();
        Application app = RuntimeEnvironment.getApplication();
        JCPrinterManager.INSTANCE.init(app);
        if (!JCPrinterManager.INSTANCE.connect(app, ADDRESS)) throw new IllegalStateException("the printer stand-in did not connect");
        return printer;
    }

    /** Waits (up to 30 s) until the stand-in holds [count] pages and the job has ended, then returns its pages. */
    public static List<PrinterStandIn.PrintedPage> waitForPages(int count) {
        long deadline = System.currentTimeMillis() + 30_000;
        while (standIn.printedPages().size() < count && System.currentTimeMillis() < deadline) idle();
        for (int i = 0; i < 50; i++) idle();
        return standIn.printedPages();
    }

    /** Runs the main looper (up to 30 s) until [done]. */
    public static void waitFor(java.util.function.BooleanSupplier done) {
        long deadline = System.currentTimeMillis() + 30_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public static synchronized void unpair() {
        JCPrinterManager.INSTANCE.disconnect();
        BluetoothTransport.unregisterConnector(ADDRESS);
        standIn = null;
    }
}
