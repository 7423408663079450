package printer.bluetooth;

import core.CommandCallback;
import core.MetricsLayout;
import core.PageLayout;
import factory.PrinterFactory;
import seriesw.SeriesWCommandCallback;
import seriesw.SeriesWMetricsLayout;
import seriesw.SeriesWPageLayout;

public class SeriesWFactory extends PrinterFactory {
    public SeriesWFactory(int blockSize) {
        this.blockSize = blockSize;
    }

    @Override
    public PageLayout getPageLayout() {
        // The layout is shared and ignores blockSize. The metrics and command objects get
        // blockSize and are created on each call.
        return SeriesWPageLayout.getInstance();
    }

    @Override
    public MetricsLayout getMetricsLayout() {
        return new SeriesWMetricsLayout(this.blockSize);
    }

    @Override
    public CommandCallback getCommandCallback() {
        // SeriesVFactory builds the same command callback class.
        return new SeriesWCommandCallback(this.blockSize);
    }
}
