/*
 * Extends SeriesAFactory for its constructor only. The page layout is a singleton chosen by
 * blockSize, and the metrics and command objects are built with blockSize on every call.
 */
package printer.bluetooth;

import printer.base.MetricsLayout;
import printer.base.CommandCallback;
import printer.base.PageLayout;
import seriesi.SeriesIAltPageLayout;
import seriesi.SeriesICommandCallback;
import seriesi.SeriesIMetricsLayout;
import seriesi.SeriesIPageLayout;

public class SeriesIFactory extends SeriesAFactory {
    public SeriesIFactory(int blockSize) {
        super(blockSize);
    }

    @Override
    public PageLayout getPageLayout() {
        // Only 2 selects the alternate layout; 1 and every other value end up with
        // SeriesIPageLayout.
        if (blockSize == 1) {
            return SeriesIPageLayout.getInstance();
        }
        if (blockSize == 2) {
            return SeriesIAltPageLayout.getInstance();
        }
        return SeriesIPageLayout.getInstance();
    }

    @Override
    public MetricsLayout getMetricsLayout() {
        return new SeriesIMetricsLayout(blockSize);
    }

    @Override
    public CommandCallback getCommandCallback() {
        return new SeriesICommandCallback(blockSize);
    }
}
