package seriesw;

import printtask.ResultPrinter;

/**
 * SeriesWCommandCallback: the W family's setting commands; it sends them as the JC family does
 * (printtask.ResultPrinter).
 */
public class SeriesWCommandCallback extends ResultPrinter {
    public SeriesWCommandCallback(int blockSize) {
        super(blockSize);
    }
}
