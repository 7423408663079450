package seriesw;

import printtask.RfidPrinter;

/**
 * SeriesWMetricsLayout: the W family's information queries, written nowhere else; until its own code
 * exists it answers as the JC family's (printtask.RfidPrinter).
 */
public class SeriesWMetricsLayout extends RfidPrinter {
    public SeriesWMetricsLayout(int blockSize) {
        super(blockSize);
    }
}
