/*
 * Returns the same SeriesKPageLayout singleton for every blockSize. blockSize only reaches the
 * metrics layout and command callback, which are created new on each call, so callers do not share
 * their state.
 */
package printer.bluetooth;

import printer.base.PrinterFactory;
import printer.base.CommandCallback;
import printer.base.MetricsLayout;
import printer.base.PageLayout;
import seriesk.SeriesKCommandCallback;
import seriesk.SeriesKMetricsLayout;
import seriesk.SeriesKPageLayout;

public class SeriesKFactory extends PrinterFactory {
    public SeriesKFactory(int blockSize) {
        this.blockSize = blockSize;
    }

    @Override
    public PageLayout getPageLayout() {
        return SeriesKPageLayout.getInstance();
    }

    @Override
    public MetricsLayout getMetricsLayout() {
        return new SeriesKMetricsLayout(blockSize);
    }

    @Override
    public CommandCallback getCommandCallback() {
        return new SeriesKCommandCallback(blockSize);
    }
}
