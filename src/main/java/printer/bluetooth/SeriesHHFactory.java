/*
 * Stores blockSize, but no getter reads it. The page layout is always the LabelLayout640Checked
 * singleton, which SeriesGGFactory also uses above 2. The other two objects are created new on
 * each call.
 */
package printer.bluetooth;

import printer.base.CommandCallback;
import printer.base.MetricsLayout;
import printer.base.PageLayout;
import printer.dpi640.LabelLayout640Checked;
import printer.base.PrinterFactory;
import serieshh.SeriesHHCommandCallback;
import serieshh.SeriesHHMetricsLayout;

public class SeriesHHFactory extends PrinterFactory {
    public SeriesHHFactory(int blockSize) {
        this.blockSize = blockSize;
    }

    @Override
    public PageLayout getPageLayout() {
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
