package seriesz;

import printtask.RfidPrinter;

/**
 * SeriesZMetricsLayout: the Z family's information queries; it answers as the JC family's
 * (printtask.RfidPrinter).
 */
public class SeriesZMetricsLayout extends RfidPrinter {
    public SeriesZMetricsLayout(int blockSize) {
        super(blockSize);
    }
}
