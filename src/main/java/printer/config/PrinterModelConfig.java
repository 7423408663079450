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
    public PageLayout createPageLayout() {
        return StatusLayoutFactory.create(model);
    }

    @Override
    public MetricsLayout createLabelLayout() {
        return MetricsFactory.create(model);
    }

    @Override
    public CommandCallback createDrawer() {
        return CommandSetFactory.create(model);
    }
}
