// Stand-in for the "B3_" printers' print-engine SDK (vendor library, not served). The engine's driver is not
// in the build and its printers are devices: execute (connect) answers false and the status stays 0.
package engine;

public class DefaultPrintEngine implements PrintEngine {
    public final Object listener;
    public int density;

    public DefaultPrintEngine(Object listener) {
        this.listener = listener;
    }

    @Override
    public boolean execute(String command) {
        return false;
    }

    @Override
    public int getStatus() {
        return 0;
    }

    @Override
    public void setDensity(int density) {
        this.density = density;
    }

    @Override
    public void flush() {
    }
}
