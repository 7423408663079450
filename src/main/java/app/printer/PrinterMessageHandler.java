/*
 * A Handler that posts printer event 805306368 when a message with what equal to 2 arrives. Other
 * messages are ignored. It runs on the looper of the thread that built it.
 */
package app.printer;

import android.os.Handler;
import android.os.Message;
import com.syrovia.printer.BluetoothPrinter;

/**
 * 收到 what 为 2 的消息时通知打印机
 */
public final class PrinterMessageHandler extends Handler {
  public BluetoothPrinter printer;

  public PrinterMessageHandler(BluetoothPrinter printer) {
    this.printer = printer;
  }

  @Override
  public final void handleMessage(Message msg) {
    if (msg.what == 2) {
      printer.postEvent(805306368);
    }

  }
}
