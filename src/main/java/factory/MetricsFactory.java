package factory;

import printer.base.MetricsLayout;
import printtask.RfidPrinter;

/**
 * The information queries of a model's model, written nowhere else; until they exist every model
 * answers as the JC family does.
 */
public class MetricsFactory {
    public static MetricsLayout create(int model) {
        return new RfidPrinter(model);
    }
}
