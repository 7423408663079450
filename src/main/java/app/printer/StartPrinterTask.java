/*
 * A Runnable that calls releaseWakeLock(true) on the printer it was built with each time it runs.
 */
package app.printer;

import com.syrovia.printer.BluetoothPrinter;

/**
 * 调用打印机的 releaseWakeLock(true)
 */
public final class StartPrinterTask implements Runnable {
  public BluetoothPrinter printer;

  public StartPrinterTask(BluetoothPrinter printer) {
    this.printer = printer;
  }

  @Override
  public final void run() {
    printer.releaseWakeLock(true);
  }
}
