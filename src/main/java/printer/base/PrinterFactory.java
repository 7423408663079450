package printer.base;

/**
 * Base of every printer family's factory: it hands JCPrinter the family's page task, its
 * information queries and its setting commands. blockSize is the protocol level the factory was
 * made for, and getMode reports it.
 */
public abstract class PrinterFactory {
    public int blockSize;

    public abstract PageLayout getPageLayout();

    public abstract MetricsLayout getMetricsLayout();

    public abstract CommandCallback getCommandCallback();

    public final PageLayout getTask() {
        return getPageLayout();
    }

    public final MetricsLayout getConfig() {
        return getMetricsLayout();
    }

    public final CommandCallback getCommands() {
        return getCommandCallback();
    }

    public int getMode() {
        return blockSize;
    }
}
