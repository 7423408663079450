/*
 * Extends SeriesAFactory for its constructor only and supplies B16 classes: a page-layout
 * singleton picked by blockSize, plus a new query task and control task built with blockSize on
 * each call.
 */
package printer.bluetooth;

import printer.base.CommandCallback;
import printer.base.MetricsLayout;
import printer.base.PageLayout;
import app.printtask.B16ControlTask;
import app.printtask.B16LineTask;
import app.printtask.B16PrintJob;
import app.printtask.B16QueryTask;
import app.printtask.B16TaskFactory;

public class SeriesHFactory extends SeriesAFactory {
    public SeriesHFactory(int blockSize) {
        super(blockSize);
    }

    @Override
    public PageLayout getPageLayout() {
        // 1 and 2 map to their own singletons; every other value, such as 0 or 3, gets
        // B16LineTask.
        if (blockSize == 1) {
            return B16PrintJob.getInstance();
        }
        if (blockSize == 2) {
            return B16TaskFactory.getInstance();
        }
        return B16LineTask.getInstance();
    }

    @Override
    public MetricsLayout getMetricsLayout() {
        return new B16QueryTask(blockSize);
    }

    @Override
    public CommandCallback getCommandCallback() {
        return new B16ControlTask(blockSize);
    }
}
