/*
 * Picks a 384 page-layout singleton by blockSize and builds a new RfidPrinter384 and
 * RfidBlockAccess384 with blockSize on each call.
 */
package printer.bluetooth;

import printer.base.CommandCallback;
import printer.base.MetricsLayout;
import printer.base.PageLayout;
import printer.dpi384.LabelLayout384;
import printer.dpi384.LabelLayout384Alt;
import printer.dpi384.RfidBlockAccess384;
import printer.dpi384.RfidPrinter384;
import printer.base.PrinterFactory;

public class SeriesGFactory extends PrinterFactory {
    public SeriesGFactory(int blockSize) {
        this.blockSize = blockSize;
    }

    @Override
    public PageLayout getPageLayout() {
        // Any value below 3, including 0 and negatives, uses LabelLayout384; for example, 2 gets
        // it and 3 gets LabelLayout384Alt.
        if (blockSize < 3) {
            return LabelLayout384.getInstance();
        }
        return LabelLayout384Alt.getInstance();
    }

    @Override
    public MetricsLayout getMetricsLayout() {
        return new RfidPrinter384(blockSize);
    }

    @Override
    public CommandCallback getCommandCallback() {
        return new RfidBlockAccess384(blockSize);
    }
}
