package seriesj;

import printtask.RfidPrinter;

/**
 * SeriesJMetricsLayout: the J family's information queries; it answers as the JC family's
 * (printtask.RfidPrinter).
 */
public class SeriesJMetricsLayout extends RfidPrinter {
    public SeriesJMetricsLayout(int blockSize) {
        super(blockSize);
    }
}
