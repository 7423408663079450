/*
 * Supplies P1 print classes: a page-layout singleton chosen by blockSize, plus a new
 * RfidInfoReader and PrinterParamChannel built with blockSize on each call.
 */
package printer.bluetooth;

import printer.base.CommandCallback;
import printer.base.MetricsLayout;
import printer.base.PageLayout;
import printer.base.PrinterFactory;
import app.p1print.P1PrintTask;
import app.p1print.P1PrintTask2;
import app.p1print.PrintJobManager;
import app.p1print.PrinterParamChannel;
import app.p1print.RfidInfoReader;

public class SeriesIIFactory extends PrinterFactory {
    public SeriesIIFactory(int blockSize) {
        this.blockSize = blockSize;
    }

    @Override
    public PageLayout getPageLayout() {
        // 1 gets P1PrintTask and 2 gets PrintJobManager; any other value, including 0 and
        // negatives, gets P1PrintTask2.
        if (blockSize == 1) {
            return P1PrintTask.getInstance();
        }
        if (blockSize == 2) {
            return PrintJobManager.getInstance();
        }
        return P1PrintTask2.getInstance();
    }

    @Override
    public MetricsLayout getMetricsLayout() {
        return new RfidInfoReader(blockSize);
    }

    @Override
    public CommandCallback getCommandCallback() {
        return new PrinterParamChannel(blockSize);
    }
}
