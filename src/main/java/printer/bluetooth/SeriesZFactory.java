/*
 * Extends SeriesAFactory for its constructor only and supplies Z series classes: a page-layout
 * singleton picked by blockSize, and a new metrics layout and command callback built with
 * blockSize on each call.
 */
package printer.bluetooth;

import printer.base.CommandCallback;
import printer.base.MetricsLayout;
import printer.base.PageLayout;
import seriesz.SeriesZAltPageLayout;
import seriesz.SeriesZCommandCallback;
import seriesz.SeriesZDefaultPageLayout;
import seriesz.SeriesZMetricsLayout;
import seriesz.SeriesZPageLayout;

public class SeriesZFactory extends SeriesAFactory {
    public SeriesZFactory(int blockSize) {
        super(blockSize);
    }

    @Override
    public PageLayout getPageLayout() {
        // 1 and 2 select their own layouts; every other value, such as 0 or 3, gets
        // SeriesZDefaultPageLayout.
        if (blockSize == 1) {
            return SeriesZPageLayout.getInstance();
        }
        if (blockSize == 2) {
            return SeriesZAltPageLayout.getInstance();
        }
        return SeriesZDefaultPageLayout.getInstance();
    }

    @Override
    public MetricsLayout getMetricsLayout() {
        return new SeriesZMetricsLayout(blockSize);
    }

    @Override
    public CommandCallback getCommandCallback() {
        return new SeriesZCommandCallback(blockSize);
    }
}
