/*
 * Carries an onCharacteristicWrite status onto the printer's queue and raises event 257 if the
 * gatt is still current. The write states treat a nonzero status as a failed write.
 */
package bluetooth.reader;

import android.bluetooth.BluetoothGatt;

public final class CharacteristicWriteTask implements Runnable {
    public BluetoothGatt gatt;
    public BluetoothBlePrinter.GattCallback callback;
    public int status;

    public CharacteristicWriteTask(BluetoothBlePrinter.GattCallback callback, BluetoothGatt gatt, int status) {
        this.callback = callback;
        this.gatt = gatt;
        this.status = status;
    }

    @Override
    public final void run() {
        if (callback.owner.isCurrentGatt(gatt)) {
            callback.owner.sendEvent(257, status);
        }
    }
}
