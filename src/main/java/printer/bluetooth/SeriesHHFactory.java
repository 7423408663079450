package printer.bluetooth;

import core.CommandCallback;
import core.MetricsLayout;
import core.PageLayout;
import printer.dpi640.LabelLayout640Checked;
import factory.PrinterFactory;
import serieshh.SeriesHHCommandCallback;
import serieshh.SeriesHHMetricsLayout;

public class SeriesHHFactory extends PrinterFactory {
    public SeriesHHFactory(int blockSize) {
        this.blockSize = blockSize;
    }

    @Override
    public PageLayout getPageLayout() {
        // Always uses LabelLayout640Checked, the layout SeriesGGFactory picks when blockSize is
        // above 2.
        return LabelLayout640Checked.getInstance();
    }

    @Override
    public MetricsLayout getMetricsLayout() {
        return new SeriesHHMetricsLayout();
    }

    @Override
    public CommandCallback getCommandCallback() {
        return new SeriesHHCommandCallback();
    }
}
