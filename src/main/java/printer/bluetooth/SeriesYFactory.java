/*
 * Unlike the other series factories, keeps one TextCommandAdapter and one ImageCommandAdapter per
 * factory, created on first request. applyConfig therefore configures the same objects that later
 * callers receive. The page layout is a singleton chosen by blockSize.
 */
package printer.bluetooth;

import printer.commands.ImageCommandAdapter;
import printer.commands.JcCommandPrinterSingleton;
import printer.commands.JcPrinterSingleton;
import printer.commands.TextCommandAdapter;
import printer.base.CommandCallback;
import printer.base.MetricsLayout;
import printer.base.PageLayout;
import printer.base.PrinterFactory;
import printer.info.PrinterConfig;
import com.melbebex.www.jcprintersdk.printer.ProtocolV4PrinterTask;

public class SeriesYFactory extends PrinterFactory {
    public TextCommandAdapter writerCache;
    public ImageCommandAdapter sessionCache;

    public SeriesYFactory(int blockSize) {
        this.blockSize = blockSize;
    }

    @Override
    public PageLayout getPageLayout() {
        // Only 4 selects JcPrinterSingleton; any other value gets JcCommandPrinterSingleton.
        return this.blockSize == 4 ? JcPrinterSingleton.getInstance() : JcCommandPrinterSingleton.getInstance();
    }

    @Override
    public MetricsLayout getMetricsLayout() {
        // Created on first use without locking, then returned on every later call;
        // getCommandCallback does the same for its adapter.
        if (this.writerCache == null) {
            this.writerCache = new TextCommandAdapter();
        }

        return this.writerCache;
    }

    @Override
    public CommandCallback getCommandCallback() {
        if (this.sessionCache == null) {
            this.sessionCache = new ImageCommandAdapter();
        }

        return this.sessionCache;
    }

    /**
     * Calls each getter, which creates the cached adapters if needed, and casts the results. The
     * page layout chosen for blockSize must be a ProtocolV4PrinterTask, or the cast throws
     * ClassCastException.
     */
    public void applyConfig(PrinterConfig config) {
        ((ProtocolV4PrinterTask)this.getPageLayout()).setPrintConfig(config);
        ((TextCommandAdapter)this.getMetricsLayout()).setConfig(config);
        ((ImageCommandAdapter)this.getCommandCallback()).setConfig(config);
    }
}
