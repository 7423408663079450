/*
 * Returns the same SeriesJPageLayout singleton for every blockSize. blockSize only reaches the
 * metrics layout and command callback, which are created new on each call, so callers do not share
 * their state.
 */
package printer.bluetooth;

import printer.base.PrinterFactory;
import printer.base.CommandCallback;
import printer.base.MetricsLayout;
import printer.base.PageLayout;
import seriesj.SeriesJCommandCallback;
import seriesj.SeriesJMetricsLayout;
import seriesj.SeriesJPageLayout;

public class SeriesJFactory extends PrinterFactory {
    public SeriesJFactory(int blockSize) {
        this.blockSize = blockSize;
    }

    @Override
    public PageLayout getPageLayout() {
        return SeriesJPageLayout.getInstance();
    }

    @Override
    public MetricsLayout getMetricsLayout() {
        return new SeriesJMetricsLayout(blockSize);
    }

    @Override
    public CommandCallback getCommandCallback() {
        return new SeriesJCommandCallback(blockSize);
    }
}
