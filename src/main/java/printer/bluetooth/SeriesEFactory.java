/*
 * Extends SeriesFFactory yet overrides all three getters, so nothing of that class is used beyond
 * the constructor chain. The page layout is one singleton for every blockSize.
 */
package printer.bluetooth;

import printer.base.CommandCallback;
import printer.base.MetricsLayout;
import printer.base.PageLayout;
import seriese.SeriesECommandCallback;
import seriese.SeriesEMetricsLayout;
import seriese.SeriesEPageLayout;

public class SeriesEFactory extends SeriesFFactory {
    public SeriesEFactory(int blockSize) {
        super(blockSize);
    }

    @Override
    public PageLayout getPageLayout() {
        return SeriesEPageLayout.getInstance();
    }

    @Override
    public MetricsLayout getMetricsLayout() {
        return new SeriesEMetricsLayout(blockSize);
    }

    @Override
    public CommandCallback getCommandCallback() {
        return new SeriesECommandCallback(blockSize);
    }
}
