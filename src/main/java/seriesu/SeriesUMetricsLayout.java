package seriesu;

import printtask.RfidPrinter;

/**
 * SeriesUMetricsLayout: the U family's information queries, written nowhere else; until its own code
 * exists it answers as the JC family's (printtask.RfidPrinter).
 */
public class SeriesUMetricsLayout extends RfidPrinter {
    public SeriesUMetricsLayout(int blockSize) {
        super(blockSize);
    }
}
