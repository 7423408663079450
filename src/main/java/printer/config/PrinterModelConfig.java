/*
 * Resolves all three printer components from the model number held in model, delegating each to
 * its own factory at call time, so a later change to model changes what later calls return.
 */
package printer.config;

import printer.base.PrinterFactory;
import factory.CommandSetFactory;
import factory.MetricsFactory;
import factory.StatusLayoutFactory;
import printer.base.CommandCallback;
import printer.base.MetricsLayout;
import printer.base.PageLayout;

public class PrinterModelConfig extends PrinterFactory {
    public int model;

    public PrinterModelConfig(int type) {
        model = type;
    }

    @Override
    public PageLayout getPageLayout() {
        return StatusLayoutFactory.create(model);
    }

    @Override
    public MetricsLayout getMetricsLayout() {
        return MetricsFactory.create(model);
    }

    @Override
    public CommandCallback getCommandCallback() {
        return CommandSetFactory.create(model);
    }
}
