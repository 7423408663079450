package printer.config;

import base.BaseTask;
import factory.CommandSetFactory;
import factory.MetricsFactory;
import factory.StatusLayoutFactory;
import layout.CommandCallback;
import layout.MetricsLayout;
import layout.PageLayout;

public class PrinterModelConfig extends BaseTask {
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
