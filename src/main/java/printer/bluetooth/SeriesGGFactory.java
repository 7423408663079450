/*
 * Picks a 640 page-layout singleton by blockSize. The metrics and command objects are created new
 * on each call and take no blockSize.
 */
package printer.bluetooth;

import printer.base.CommandCallback;
import printer.base.MetricsLayout;
import printer.base.PageLayout;
import printer.dpi640.LabelLayout640;
import printer.dpi640.LabelLayout640Checked;
import printer.dpi640.RfidAccess640;
import printer.dpi640.RfidBlockAccess640;
import printer.base.PrinterFactory;

public class SeriesGGFactory extends PrinterFactory {
    public SeriesGGFactory(int blockSize) {
        this.blockSize = blockSize;
    }

    @Override
    public PageLayout getPageLayout() {
        // Values above 2 get the checked layout, so 3 gets it while 2, 1 and 0 get LabelLayout640.
        return this.blockSize > 2 ? LabelLayout640Checked.getInstance() : LabelLayout640.getInstance();
    }

    @Override
    public MetricsLayout getMetricsLayout() {
        return new RfidAccess640();
    }

    @Override
    public CommandCallback getCommandCallback() {
        return new RfidBlockAccess640();
    }
}
