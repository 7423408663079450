/*
 * Extends SeriesAFactory only for its constructor. The page layout is one singleton for every
 * blockSize, while the metrics layout and command callback are new objects built with blockSize on
 * each call.
 */
package printer.bluetooth;

import printer.base.CommandCallback;
import printer.base.MetricsLayout;
import printer.base.PageLayout;
import seriesx.SeriesXCommandCallback;
import seriesx.SeriesXMetricsLayout;
import seriesx.SeriesXPageLayout;

public class SeriesXFactory extends SeriesAFactory {
    public SeriesXFactory(int blockSize) {
        super(blockSize);
    }

    @Override
    public PageLayout getPageLayout() {
        return SeriesXPageLayout.getInstance();
    }

    @Override
    public MetricsLayout getMetricsLayout() {
        return new SeriesXMetricsLayout(blockSize);
    }

    @Override
    public CommandCallback getCommandCallback() {
        return new SeriesXCommandCallback(blockSize);
    }
}
