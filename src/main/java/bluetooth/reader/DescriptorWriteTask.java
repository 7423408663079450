/*
 * Passes a descriptor write completion to the printer as event 3 when the gatt is still current.
 * handleDescriptors takes it as the signal to write the next descriptor.
 */
package bluetooth.reader;

import android.bluetooth.BluetoothGatt;

public final class DescriptorWriteTask implements Runnable {
    public BluetoothGatt gatt;
    public BluetoothBlePrinter.GattCallback callback;
    public int status;

    public DescriptorWriteTask(BluetoothBlePrinter.GattCallback callback, BluetoothGatt gatt, int status) {
        this.callback = callback;
        this.gatt = gatt;
        this.status = status;
    }

    @Override
    public final void run() {
        if (callback.owner.isCurrentGatt(gatt)) {
            callback.owner.sendEvent(3, status);
        }
    }
}
