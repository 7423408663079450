/*
 * Extends SeriesAFactory only for its constructor and overrides every getter with this series'
 * classes. The layout is a singleton picked by blockSize; the other two objects are created anew
 * with blockSize on each call.
 */
package printer.bluetooth;

import printer.base.CommandCallback;
import printer.base.MetricsLayout;
import printer.base.PageLayout;
import printer.task.CommandSender;
import printer.task.D110PrintTask;
import printer.task.LabelPrinterConfig;
import printer.task.PrintSession;
import printer.task.StatusQuery;

public class SeriesBFactory extends SeriesAFactory {
    public SeriesBFactory(int blockSize) {
        super(blockSize);
    }

    @Override
    public PageLayout getPageLayout() {
        // Same selection shape as the parent: 1 and 2 are special, and every other value falls to
        // D110PrintTask.
        if (blockSize == 1) {
            return PrintSession.getInstance();
        }
        if (blockSize == 2) {
            return LabelPrinterConfig.getInstance();
        }
        return D110PrintTask.getInstance();
    }

    @Override
    public MetricsLayout getMetricsLayout() {
        return new StatusQuery(blockSize);
    }

    @Override
    public CommandCallback getCommandCallback() {
        return new CommandSender(blockSize);
    }
}
