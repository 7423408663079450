/*
 * Returns the SeriesWPageLayout singleton whatever blockSize is, and builds a new
 * SeriesWMetricsLayout and SeriesWCommandCallback with blockSize on every call. SeriesVFactory
 * shares the command callback class.
 */
package printer.bluetooth;

import printer.base.CommandCallback;
import printer.base.MetricsLayout;
import printer.base.PageLayout;
import printer.base.PrinterFactory;
import seriesw.SeriesWCommandCallback;
import seriesw.SeriesWMetricsLayout;
import seriesw.SeriesWPageLayout;

public class SeriesWFactory extends PrinterFactory {
    public SeriesWFactory(int blockSize) {
        this.blockSize = blockSize;
    }

    @Override
    public PageLayout getPageLayout() {
        return SeriesWPageLayout.getInstance();
    }

    @Override
    public MetricsLayout getMetricsLayout() {
        return new SeriesWMetricsLayout(this.blockSize);
    }

    @Override
    public CommandCallback getCommandCallback() {
        return new SeriesWCommandCallback(this.blockSize);
    }
}
