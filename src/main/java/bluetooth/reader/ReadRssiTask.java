/*
 * Delivers an RSSI reading to the printer as message 5 if the gatt is still current. The status
 * goes as the argument and the rssi, boxed as an Integer, as the object that handleRssi checks.
 */
package bluetooth.reader;

import android.bluetooth.BluetoothGatt;

public final class ReadRssiTask implements Runnable {
    public BluetoothGatt gatt;
    public BluetoothBlePrinter.GattCallback callback;
    public int status;
    public int rssi;

    public ReadRssiTask(BluetoothBlePrinter.GattCallback callback, BluetoothGatt gatt, int status, int rssi) {
        this.callback = callback;
        this.gatt = gatt;
        this.status = status;
        this.rssi = rssi;
    }

    @Override
    public final void run() {
        if (callback.owner.isCurrentGatt(gatt)) {
            callback.owner.sendMessage(5, status, rssi);
        }
    }
}
