/*
 * Serves the CachedDecoder singleton as the page layout for every blockSize and builds a new
 * StreamDecoder on each call. Its command callback is the same SeriesWCommandCallback class that
 * SeriesWFactory uses.
 */
package printer.bluetooth;

import printer.base.CommandCallback;
import printer.base.MetricsLayout;
import printer.base.PageLayout;
import scan.decode.CachedDecoder;
import scan.decode.StreamDecoder;
import printer.base.PrinterFactory;
import seriesw.SeriesWCommandCallback;

public class SeriesVFactory extends PrinterFactory {
    public SeriesVFactory(int blockSize) {
        this.blockSize = blockSize;
    }

    @Override
    public PageLayout getPageLayout() {
        return CachedDecoder.getInstance();
    }

    @Override
    public MetricsLayout getMetricsLayout() {
        return new StreamDecoder(this.blockSize);
    }

    @Override
    public CommandCallback getCommandCallback() {
        return new SeriesWCommandCallback(this.blockSize);
    }
}
