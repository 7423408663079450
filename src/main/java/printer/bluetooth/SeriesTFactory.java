/*
 * Picks one of four session singletons from blockSize and builds a new StatusReader and
 * CommandSender with blockSize on each call.
 */
package printer.bluetooth;

import printer.base.CommandCallback;
import printer.base.MetricsLayout;
import printer.base.PageLayout;
import printer.base.PrinterFactory;
import app.printer.session.B32PrintTask;
import app.printer.session.B32V2PrintTask;
import app.printer.session.B32V3PrintTask;
import app.printer.session.CommandSender;
import app.printer.session.PrintSession;
import app.printer.session.StatusReader;

public class SeriesTFactory extends PrinterFactory {
    public SeriesTFactory(int blockSize) {
        this.blockSize = blockSize;
    }

    @Override
    public PageLayout getPageLayout() {
        // 1 gets B32PrintTask, 2 gets B32V3PrintTask, and 3 and above get B32V2PrintTask. Only
        // values of 0 or less, such as 0 or -1, reach PrintSession.
        if (blockSize == 1){
            return B32PrintTask.getInstance();
        } else if (blockSize == 2) {
            return B32V3PrintTask.getInstance();
        } else {
            return blockSize >= 3 ? B32V2PrintTask.getInstance() : PrintSession.getInstance();
        }
    }

    @Override
    public MetricsLayout getMetricsLayout() {
        return new StatusReader(blockSize);
    }

    @Override
    public CommandCallback getCommandCallback() {
        return new CommandSender(blockSize);
    }
}
