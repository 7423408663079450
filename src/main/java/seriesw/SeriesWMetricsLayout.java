package seriesw;

import printtask.RfidPrinter;

/**
 * SeriesWMetricsLayout: the W family's information queries; it answers as the JC family's
 * (printtask.RfidPrinter).
 */
public class SeriesWMetricsLayout extends RfidPrinter {
    public SeriesWMetricsLayout(int blockSize) {
        super(blockSize);
    }
}
