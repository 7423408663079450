/*
 * Keyed by its own type field: only type 1 gets SeriesUPageLayout, and every other value,
 * including 0, gets the default layout. type is passed unchanged to a new metrics layout and
 * command callback on each call.
 */
package printer.bluetooth;

import printer.base.CommandCallback;
import printer.base.MetricsLayout;
import printer.base.PageLayout;
import printer.base.PrinterFactory;
import seriesu.SeriesUCommandCallback;
import seriesu.SeriesUDefaultPageLayout;
import seriesu.SeriesUMetricsLayout;
import seriesu.SeriesUPageLayout;

public class SeriesUFactory extends PrinterFactory {
    public int type;

    public SeriesUFactory(int type) {
        this.type = type;
    }

    @Override
    public PageLayout getPageLayout() {
        return this.type == 1 ? SeriesUPageLayout.getInstance() : SeriesUDefaultPageLayout.getInstance();
    }

    @Override
    public MetricsLayout getMetricsLayout() {
        return new SeriesUMetricsLayout(this.type);
    }

    @Override
    public CommandCallback getCommandCallback() {
        return new SeriesUCommandCallback(this.type);
    }
}
