package seriesk;

import printtask.RfidPrinter;

/**
 * SeriesKMetricsLayout: the K family's information queries; it answers as the JC family's
 * (printtask.RfidPrinter).
 */
public class SeriesKMetricsLayout extends RfidPrinter {
    public SeriesKMetricsLayout(int blockSize) {
        super(blockSize);
    }
}
