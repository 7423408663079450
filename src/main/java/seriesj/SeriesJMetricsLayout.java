package seriesj;

import printtask.RfidPrinter;

/**
 * SeriesJMetricsLayout: the J family's information queries, written nowhere else; until its own code
 * exists it answers as the JC family's (printtask.RfidPrinter).
 */
public class SeriesJMetricsLayout extends RfidPrinter {
    public SeriesJMetricsLayout(int blockSize) {
        super(blockSize);
    }
}
