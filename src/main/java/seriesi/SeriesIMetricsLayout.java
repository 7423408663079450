package seriesi;

import printtask.RfidPrinter;

/**
 * SeriesIMetricsLayout: the I family's information queries; it answers as the JC family's
 * (printtask.RfidPrinter).
 */
public class SeriesIMetricsLayout extends RfidPrinter {
    public SeriesIMetricsLayout(int blockSize) {
        super(blockSize);
    }
}
