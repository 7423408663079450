package serieshh;

import printtask.RfidPrinter;

/**
 * SeriesHHMetricsLayout: the HH family's information queries, written nowhere else; until its own code
 * exists it answers as the JC family's (printtask.RfidPrinter).
 */
public class SeriesHHMetricsLayout extends RfidPrinter {
    public SeriesHHMetricsLayout() {
        super(0);
    }
}
