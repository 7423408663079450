/*
 * PackageReader that serves as the printer's receiver while connected. It passes each package it
 * yields to onDataReceived and each command string to onMessage.
 */
package bluetooth.reader;

import com.syrovia.data.DataPackage;

public final class PrinterCallbackForwarder extends PackageReader {
    public BluetoothBlePrinter printer;

    public PrinterCallbackForwarder(BluetoothBlePrinter printer) {
        this.printer = printer;
    }

    @Override
    public final void onPackage(DataPackage dataPackage) {
        printer.onDataReceived(dataPackage);
    }

    @Override
    public final void onCommand(String command) {
        printer.onMessage(command);
    }
}
