package profiles;

import printer.base.MetricsLayout;
import printtask.RfidPrinter;

/**
 * The information queries of a model's version; every version answers as the JC family does.
 */
public class MetricsLayoutProfiles {
    public static MetricsLayout forVersion(int version) {
        return new RfidPrinter(version);
    }
}
