package seriesx;

import printtask.ResultPrinter;

/**
 * SeriesXCommandCallback: the X family's setting commands; it sends them as the JC family does
 * (printtask.ResultPrinter).
 */
public class SeriesXCommandCallback extends ResultPrinter {
    public SeriesXCommandCallback(int blockSize) {
        super(blockSize);
    }
}
