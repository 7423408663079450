package serieshh;

import printtask.RfidPrinter;

/**
 * SeriesHHMetricsLayout: the HH family's information queries; it answers as the JC family's
 * (printtask.RfidPrinter).
 */
public class SeriesHHMetricsLayout extends RfidPrinter {
    public SeriesHHMetricsLayout() {
        super(0);
    }
}
