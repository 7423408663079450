package seriesx;

import printtask.RfidPrinter;

/**
 * SeriesXMetricsLayout: the X family's information queries; it answers as the JC family's
 * (printtask.RfidPrinter).
 */
public class SeriesXMetricsLayout extends RfidPrinter {
    public SeriesXMetricsLayout(int blockSize) {
        super(blockSize);
    }
}
