// Stand-in for the "B3_" printers' print-engine SDK (vendor library, not served): the members
// printer.bluetooth.SdkPrinter calls. Status 3 means connected and ready.
package engine;

public interface PrintEngine {
    /** Runs an engine command; SdkPrinter passes the printer's MAC address to connect. */
    boolean execute(String command);

    int getStatus();

    void setDensity(int density);

    /** Flushes and closes the link. */
    void flush();
}
