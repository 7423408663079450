/*
 * Carries a GATT connection and a byte array from a BluetoothBlePrinter.GattCallback so run() can
 * handle them later, sending the bytes as command 258 with argument 0 only when
 * owner.printer.isCurrentGatt accepts the captured gatt.
 */
package bluetooth.reader;

import android.bluetooth.BluetoothGatt;

// 若 gatt 仍是打印机当前的连接，则把数据交给打印机处理
public final class GattWriteTask implements Runnable {
    public BluetoothGatt gatt;
    public byte[] data;
    public BluetoothBlePrinter.GattCallback owner;

    public GattWriteTask(BluetoothBlePrinter.GattCallback gattCallback, BluetoothGatt bluetoothGatt, byte[] bytes) {
        owner = gattCallback;
        gatt = bluetoothGatt;
        data = bytes;
    }

    @Override
    public final void run() {
        if (owner.printer.isCurrentGatt(gatt)) {
            owner.printer.sendCommand(258, 0, data);
        }
    }
}
