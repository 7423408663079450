// Stand-in for the SNBC barcode printer SDK's settings commands (vendor jar, not served; imported as
// command.* and query.*): the members app.printing.PrintTask calls.
package command;

import com.snbc.sdk.barcode.enumeration.PaperMode;
import com.snbc.sdk.barcode.enumeration.PrinterDirection;
import com.snbc.sdk.exception.BarFunctionNoSupportException;

import java.io.IOException;

public interface PrinterSettings {
    void setDarkness(int value) throws IOException, InterruptedException;

    void setDirection(PrinterDirection direction) throws IOException, BarFunctionNoSupportException, InterruptedException;

    void setMediaMode(PaperMode mode) throws IOException, BarFunctionNoSupportException, InterruptedException;
}
