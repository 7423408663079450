package seriesu;

import printtask.ResultPrinter;

/**
 * SeriesUCommandCallback: the U family's setting commands; it sends them as the JC family does
 * (printtask.ResultPrinter).
 */
public class SeriesUCommandCallback extends ResultPrinter {
    public SeriesUCommandCallback(int blockSize) {
        super(blockSize);
    }
}
