/*
 * Routes callback events to the printer's dispatchBondState and returns its result. Messages reach
 * the base class after a call to BluetoothPrinter.getDefaultFlags, whose return value is not used.
 */
package app.printer;

import com.syrovia.common.MessageCallback;
import com.syrovia.printer.BluetoothPrinter;

/**
 * 将事件转交给打印机处理的回调
 */
public final class StaticPrinterCallbackProxy extends MessageCallback {
  public BluetoothPrinter printer;

  public StaticPrinterCallbackProxy(BluetoothPrinter printer, String thisTAG) {
    super(thisTAG);
    this.printer = printer;
  }

  @Override
  public final int onEvent(int event, int error, int value, Object bundle) {
    return printer.dispatchBondState(event, error, value, bundle);
  }

  @Override
  public final int onMessage(int what, int data, Object extData) {
    BluetoothPrinter.getDefaultFlags();
    return super.onMessage(what, data, extData);
  }
}
