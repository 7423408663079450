/*
 * Chooses the objects a printer series uses from blockSize, a field inherited from PrinterFactory:
 * a shared page-layout singleton picked by value, plus a new metrics layout and command callback
 * on every call. Several factories here extend this class but override all three getters, so they
 * reuse only its constructor.
 */
package printer.bluetooth;

import printer.base.CommandCallback;
import printer.base.MetricsLayout;
import printer.base.PageLayout;
import printer.base.PrinterFactory;
import app.rfid.printer.D11CompatPrintTask;
import app.rfid.printer.D11PrintTask;
import app.rfid.printer.RfidCommandSet;
import app.rfid.printer.RfidTagReader;
import app.rfid.printer.SharedPrinter;

public class SeriesAFactory extends PrinterFactory {
    public SeriesAFactory(int blockSize) {
        this.blockSize = blockSize;
    }

    @Override
    public PageLayout getPageLayout() {
        // 1 and 2 have their own layouts; any other value, including 0 or negatives, gets
        // D11PrintTask.
        if (blockSize == 1) {
            return D11CompatPrintTask.getInstance();
        }

        if (blockSize == 2) {
            return SharedPrinter.getInstance();
        }

        return D11PrintTask.getInstance();
    }

    @Override
    public MetricsLayout getMetricsLayout() {
        return new RfidTagReader(blockSize);
    }

    @Override
    public CommandCallback getCommandCallback() {
        return new RfidCommandSet(blockSize);
    }
}
