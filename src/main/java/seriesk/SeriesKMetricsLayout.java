package seriesk;

import printtask.RfidPrinter;

/**
 * SeriesKMetricsLayout: the K family's information queries, written nowhere else; until its own code
 * exists it answers as the JC family's (printtask.RfidPrinter).
 */
public class SeriesKMetricsLayout extends RfidPrinter {
    public SeriesKMetricsLayout(int blockSize) {
        super(blockSize);
    }
}
