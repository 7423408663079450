package seriesi;

import printtask.ResultPrinter;

/**
 * SeriesICommandCallback: the I family's setting commands, written nowhere else; until its own code
 * exists it sends them as the JC family does (printtask.ResultPrinter).
 */
public class SeriesICommandCallback extends ResultPrinter {
    public SeriesICommandCallback(int blockSize) {
        super(blockSize);
    }
}
