// Stand-in for the SNBC barcode printer SDK's print-method query (vendor jar, not served; imported as
// command.* and query.*): the member printer.bluetooth.BluetoothPrinter calls.
package command;

import com.snbc.sdk.barcode.enumeration.PrintMethod;

import java.io.IOException;

public interface PrintMethodProvider {
    PrintMethod getPrintMethod() throws IOException, InterruptedException;
}
