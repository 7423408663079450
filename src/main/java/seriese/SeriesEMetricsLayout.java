package seriese;

import printtask.RfidPrinter;

/**
 * SeriesEMetricsLayout: the E family's information queries; it answers as the JC family's
 * (printtask.RfidPrinter).
 */
public class SeriesEMetricsLayout extends RfidPrinter {
    public SeriesEMetricsLayout(int blockSize) {
        super(blockSize);
    }
}
