/*
 * Connects to a Bluetooth label printer through a PrinterPort, builds a PrinterSdk session on it,
 * and exposes that session's query objects and a PrintTask as the page layout. connect must run
 * first. It opens the port, fills the static session and the query fields, calls initSession, and
 * registers the disconnect receiver, which reports loss of the link to the ByteCallback.
 * getPrintMode and setPrintMode read and switch the printing method through the session and the
 * raw port. The metrics and command callbacks return null.
 */
package printer.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.snbc.sdk.barcode.enumeration.InstructionType;
import com.snbc.sdk.barcode.enumeration.PrintMethod;

import app.printing.PrintTask;
import java.io.IOException;
import command.LabelGraphics;
import command.PrintControl;
import command.PrintMethodProvider;
import command.PrinterSettings;
import printer.base.CommandCallback;
import printer.base.MetricsLayout;
import printer.base.PageLayout;
import port.PrinterPort;
import printer.bpl.PrinterSdk;
import callback.ByteCallback;
import printer.base.PrinterFactory;

/**
 * 蓝牙打印实现类
 */
public class BluetoothPrinter extends PrinterFactory {
    /**
     * 连接实例
     */
    public PrinterPort connection = null;
    /**
     * Static, so every instance shares the session from the latest build in connect; initSession
     * hands it to the PrintTask.
     */
    public static PrinterSdk sharedSession;
    public PrinterSdk.Builder sessionBuilder = null;
    /**
     * 打印对象
     */
    public PrintTask printer;
    /**
     * 参数查询对象
     */
    public PrintMethodProvider configQuery;
    public ByteCallback callback;
    public LabelGraphics infoQuery;
    public PrinterSettings settingsQuery;
    public PrintControl statusQuery;

    /**
     * 上下文
     */
    public Context context;

    /**
     * 当前连接的打印机地址
     */
    private String connectedAddress;

    /**
     * Only stores the arguments; no port or session exists until connect is called.
     */
    public BluetoothPrinter(Context context, ByteCallback callback) {
        this.callback = callback;
        this.context = context;
    }

    /**
     * 监听连接断开的广播接收器
     */
    public BroadcastReceiver disconnectReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Discovery and device-found actions fall into empty branches and do nothing.
            if (action.equals(BluetoothAdapter.ACTION_DISCOVERY_STARTED)) {

            } else if (action.equals(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)) {

            } else if (action.equals(BluetoothDevice.ACTION_FOUND)) {

            } else if (action.equals(BluetoothDevice.ACTION_ACL_DISCONNECTED)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // Disconnects of other devices are ignored, while a broadcast with no device extra
                // is treated as the connected printer.
                if (device != null && !device.getAddress().equalsIgnoreCase(connectedAddress)) {
                    return;
                }
                // The receiver unregisters itself before reporting, so later broadcasts stop
                // reaching it until registerDisconnectReceiver runs again.
                context.unregisterReceiver(disconnectReceiver);
                callback.onDisconnected();

            } else if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
                switch (state) {

                    // Only the adapter turning fully off counts as a disconnect; other states, and
                    // the -1 default for a missing extra, are ignored.
                    case BluetoothAdapter.STATE_OFF:
                        context.unregisterReceiver(disconnectReceiver);
                        callback.onDisconnected();
                        break;
                }
            }
        }

    };

    @Override
    public PageLayout getPageLayout() {
        return printer;
    }

    /**
     * Any failure from close is swallowed, so the caller gets no signal of it.
     */
    public void disconnect() {
        if (connection != null) {

            try {
                connection.close();
            } catch (Exception ex) {
            }

        }
    }

    @Override
    public MetricsLayout getMetricsLayout() {
        return null;
    }

    @Override
    public CommandCallback getCommandCallback() {
        return null;
    }

    /**
     * Returns 0 for direct thermal, 1 for any other reported method, and -1 when the query throws,
     * which includes configQuery still being null before connect.
     */
    public int getPrintMode() {
        PrintMethod method;
        try {
            method = configQuery.getPrintMethod();
        } catch (Exception ex) {
            ex.printStackTrace();
            return -1;
        }

        if (method == PrintMethod.DirectThermal) {
            return 0;
        }

        return 1;
    }

    /**
     * 初始化会话
     */
    public final void initSession() {
        try {


            // Looper.prepare throws if the thread already has a looper, so it only runs when none
            // exists.
            if (Looper.myLooper() == null) {
                Looper.prepare();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // Runs in finally, so the PrintTask is built even if preparing the looper failed; it
            // takes whatever sharedSession and connection hold at that moment.
            printer = new PrintTask(sharedSession, connection);
        }
    }

    /**
     * Returns true only when the port opens and a callback is set; without a callback the port and
     * session are still set up, but false is returned and no receiver is registered. An
     * IOException reports onDisconnected and yields false; other exceptions propagate.
     */
    public boolean connect(String address) {
        //连接打印机
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter()
                .getRemoteDevice(address);

        String name = device.getName();
        // Stored before opening so the disconnect receiver can match ACL broadcasts against this
        // device.
        connectedAddress = device.getAddress();

        connection = new PrinterPort(BluetoothAdapter.getDefaultAdapter(), address);
        connection.setCharset("UTF-8");

        boolean result = false;
        try {
            connection.open();
            sessionBuilder = new PrinterSdk.Builder();
            sessionBuilder.withPort(connection);
            sessionBuilder.setInstructionType(InstructionType.BPLZ);

            sharedSession = sessionBuilder.build();
            infoQuery = sharedSession.getLabelGraphics();
            settingsQuery = sharedSession.getPrinterSettings();
            configQuery = sharedSession.getPrintMethodProvider();
            statusQuery = sharedSession.getPrintControl();

            // Applied only after the session is built, so opening and building run under whatever
            // timeout the port had before.
            connection.setTimeout(2000);// 设置超时时间

            if (callback != null) {
                // initSession reads sharedSession, so it must run after that field is assigned
                // above.
                initSession();
                result = true;
                registerDisconnectReceiver();
                callback.onConnected(device.getAddress(), 0);
            }

        } catch (IOException e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onDisconnected();
            }
            result = false;
        }

        return result;
    }

    /**
     * 注册广播接收器
     */
    public final void registerDisconnectReceiver() {

        IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_STARTED);

        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);

        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);

        // Discovery-started is in the filter but its branch is empty, so only ACL disconnects and
        // adapter state changes have any effect.
        context.registerReceiver(disconnectReceiver, filter);
    }

    // 2：热转印，1：热敏
    public boolean setPrintMode(int printMode) {
        // The early returns skip sending when the current mode already matches: 2 against a
        // reading of 1, or 1 against a reading of 0. Any other value, including a failed reading
        // of -1, falls through and sends the command.
        boolean isThermalTransfer = printMode == 2;
        if (isThermalTransfer) {
            if (getPrintMode() == 1)
                return true;
        } else if (printMode == 1 && getPrintMode() == 0)
            return true;

        // Any printMode other than 2 selects "D", so mode 1 sends ^XA^MTD^XZ and mode 2 sends
        // ^XA^MTT^XZ.
        String strMode = isThermalTransfer ? "T" : "D";

        try {


            connection.write(String.format("^XA^MT%s^XZ\r\n", strMode));

            // Waits 200 ms after the write and reports success without reading any reply.
            Thread.sleep(200);
            return true;

        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } catch (InterruptedException e) {
            e.printStackTrace();
            return false;
        }
    }

}
