/*
 * Opens the GATT connection with autoConnect false and a new GattCallback, then hands the returned
 * gatt, which may be null, to the printer's queue through ConnectResultTask.
 */
package bluetooth.reader;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;

public final class ConnectTask implements Runnable {
    public final BluetoothDevice device;
    public final BluetoothBlePrinter printer;

    public ConnectTask(BluetoothBlePrinter printer, BluetoothDevice device) {
        this.printer = printer;
        this.device = device;
    }

    @Override
    public final void run() {
        BluetoothGatt gatt = device.connectGatt(printer.context, false, printer.new GattCallback());
        printer.post(new ConnectResultTask(this, gatt));
    }
}
