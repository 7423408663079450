package seriesz;

import printtask.ResultPrinter;

/**
 * SeriesZCommandCallback: the Z family's setting commands; it sends them as the JC family does
 * (printtask.ResultPrinter).
 */
public class SeriesZCommandCallback extends ResultPrinter {
    public SeriesZCommandCallback(int blockSize) {
        super(blockSize);
    }
}
