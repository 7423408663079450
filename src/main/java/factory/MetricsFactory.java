package factory;

import printer.base.MetricsLayout;
import printtask.RfidPrinter;

/**
 * The information queries of a printer model; every model answers as the JC family does.
 */
public class MetricsFactory {
    public static MetricsLayout create(int model) {
        return new RfidPrinter(model);
    }
}
