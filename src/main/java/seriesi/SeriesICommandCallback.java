package seriesi;

import printtask.ResultPrinter;

/**
 * SeriesICommandCallback: the I family's setting commands; it sends them as the JC family does
 * (printtask.ResultPrinter).
 */
public class SeriesICommandCallback extends ResultPrinter {
    public SeriesICommandCallback(int blockSize) {
        super(blockSize);
    }
}
