package seriesj;

import printtask.ResultPrinter;

/**
 * SeriesJCommandCallback: the J family's setting commands; it sends them as the JC family does
 * (printtask.ResultPrinter).
 */
public class SeriesJCommandCallback extends ResultPrinter {
    public SeriesJCommandCallback(int blockSize) {
        super(blockSize);
    }
}
