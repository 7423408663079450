/*
 * Reads packages from the printer's input stream and forwards each of its three callbacks to the
 * printer, passing this reader along. onEnd goes to onSppDisconnected, parsed packets go to
 * onSppData, and text commands go to onSppNotify.
 */
package app.printer;

import java.io.InputStream;

import bluetooth.reader.PackageSocketReader;
import com.syrovia.data.DataPacket;
import com.syrovia.printer.BluetoothPrinter;

/**
 * 数据回调监听
 */
public final class PrinterStreamListener extends PackageSocketReader {
  public BluetoothPrinter printer;

  public PrinterStreamListener(BluetoothPrinter printer, InputStream packageStream) {
    super(packageStream);
    this.printer = printer;
  }

  @Override
  public final void onEnd() {
    printer.onSppDisconnected(this);
  }

  @Override
  public final void onPackage(DataPacket pkg) {
    printer.onSppData(this, pkg);
  }

  @Override
  public final void onCommand(String data) {
    printer.onSppNotify(this, data);
  }
}
