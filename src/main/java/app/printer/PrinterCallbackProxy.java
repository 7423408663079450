/*
 * Hands callback events to the printer's dispatchMessage and returns its result. Each message is
 * copied to dispatchPassthrough before the base class handles it.
 */
package app.printer;

import com.syrovia.common.MessageCallback;
import com.syrovia.printer.BluetoothPrinter;

/**
 * 将消息转交给打印机处理的回调
 */
public final class PrinterCallbackProxy extends MessageCallback {
  public BluetoothPrinter printer;

  public PrinterCallbackProxy(BluetoothPrinter printer, String thisTAG) {
    super(thisTAG);
    this.printer = printer;
  }

  @Override
  public final int onEvent(int event, int error, int value, Object bundle) {
    return printer.dispatchMessage(event, error, value, bundle);
  }

  @Override
  public final int onMessage(int what, int data, Object extData) {
    printer.dispatchPassthrough(what, data, extData);
    // The passthrough call runs first, and the return value comes from the base class only.
    return super.onMessage(what, data, extData);
  }
}
