package seriesk;

import printtask.ResultPrinter;

/**
 * SeriesKCommandCallback: the K family's setting commands; it sends them as the JC family does
 * (printtask.ResultPrinter).
 */
public class SeriesKCommandCallback extends ResultPrinter {
    public SeriesKCommandCallback(int blockSize) {
        super(blockSize);
    }
}
