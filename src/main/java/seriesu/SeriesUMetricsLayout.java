package seriesu;

import printtask.RfidPrinter;

/**
 * SeriesUMetricsLayout: the U family's information queries; it answers as the JC family's
 * (printtask.RfidPrinter).
 */
public class SeriesUMetricsLayout extends RfidPrinter {
    public SeriesUMetricsLayout(int blockSize) {
        super(blockSize);
    }
}
