/*
 * Relays connection changes from a current gatt. With status 0, the new state goes to the state
 * machine as event 1. If that state is 0 (disconnected), or if the status was nonzero,
 * disconnectGatt tears the gatt down, which ends in a Disconnected report.
 */
package bluetooth.reader;

import android.bluetooth.BluetoothGatt;

public final class ConnectionStateTask implements Runnable {
    public BluetoothGatt gatt;
    public BluetoothBlePrinter.GattCallback callback;
    public int status;
    public int newState;

    public ConnectionStateTask(BluetoothBlePrinter.GattCallback callback, BluetoothGatt gatt, int status, int newState) {
        this.callback = callback;
        this.gatt = gatt;
        this.status = status;
        this.newState = newState;
    }

    @Override
    public final void run() {
        if (callback.owner.isCurrentGatt(gatt)) {
            if (status == 0) {
                callback.owner.sendEvent(1, newState);
                if (newState != 0) {
                    return;
                }
            }
            callback.owner.disconnectGatt();
        }
    }
}
