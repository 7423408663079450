package seriese;

import printtask.ResultPrinter;

/**
 * SeriesECommandCallback: the E family's setting commands; it sends them as the JC family does
 * (printtask.ResultPrinter).
 */
public class SeriesECommandCallback extends ResultPrinter {
    public SeriesECommandCallback(int blockSize) {
        super(blockSize);
    }
}
