/*
 * Runs on the main handler after disconnectGatt has detached the gatt. It closes the gatt, logging
 * any error, then posts NotifyDisconnectedTask so the state change and the Disconnected report run
 * on the printer's queue with the captured device.
 */
package bluetooth.reader;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;

public final class CloseGattTask implements Runnable {
    public final BluetoothDevice device;
    public BluetoothGatt gatt;
    public final BluetoothBlePrinter printer;

    public CloseGattTask(BluetoothBlePrinter printer, BluetoothGatt gatt, BluetoothDevice device) {
        this.printer = printer;
        this.gatt = gatt;
        this.device = device;
    }

    @Override
    public final void run() {
        try {
            gatt.close();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        printer.post(new NotifyDisconnectedTask(this));
    }
}
