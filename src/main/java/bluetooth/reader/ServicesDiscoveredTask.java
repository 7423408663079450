/*
 * Reports service discovery to the printer as event 2 with its status, only for the current gatt.
 * handleServices goes on to the descriptor writes only when that status is 0.
 */
package bluetooth.reader;

import android.bluetooth.BluetoothGatt;

public final class ServicesDiscoveredTask implements Runnable {
    public BluetoothGatt gatt;
    public BluetoothBlePrinter.GattCallback callback;
    public int status;

    public ServicesDiscoveredTask(BluetoothBlePrinter.GattCallback callback, BluetoothGatt gatt, int status) {
        this.callback = callback;
        this.gatt = gatt;
        this.status = status;
    }

    @Override
    public final void run() {
        if (callback.owner.isCurrentGatt(gatt)) {
            callback.owner.sendEvent(2, status);
        }
    }
}
