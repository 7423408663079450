/*
 * Applies the result of connectGatt on the printer's queue. A null gatt means the connect never
 * started, so the printer returns to disconnected and reports Disconnected.
 */
package bluetooth.reader;

import android.bluetooth.BluetoothGatt;

import com.syrovia.printer.IDzPrinter;

public final class ConnectResultTask implements Runnable {
    public ConnectTask connectTask;
    public BluetoothGatt gatt;

    public ConnectResultTask(ConnectTask connectTask, BluetoothGatt gatt) {
        this.connectTask = connectTask;
        this.gatt = gatt;
    }

    @Override
    public final void run() {
        if (gatt == null) {
            connectTask.printer.transitionTo(16777216);
            connectTask.printer.onPrinterState(connectTask.device, IDzPrinter.PrinterState.Disconnected);
            return;
        }
        // Stored under the printer's lock, which is the same lock isCurrentGatt uses, so callbacks
        // from this gatt are accepted from now on.
        synchronized (connectTask.printer) {
            connectTask.printer.device = connectTask.device;
            connectTask.printer.gatt = gatt;
            connectTask.printer.chunkSize = 20;
        }
    }
}
