/*
 * Last step of a disconnect, run after the gatt is closed. It moves to the disconnected state and
 * reports Disconnected for the device that CloseGattTask captured.
 */
package bluetooth.reader;

import com.syrovia.printer.IDzPrinter;

public final class NotifyDisconnectedTask implements Runnable {
    public CloseGattTask closeTask;

    public NotifyDisconnectedTask(CloseGattTask closeTask) {
        this.closeTask = closeTask;
    }

    @Override
    public final void run() {
        closeTask.printer.transitionTo(16777216);
        closeTask.printer.onPrinterState(closeTask.device, IDzPrinter.PrinterState.Disconnected);
    }
}
