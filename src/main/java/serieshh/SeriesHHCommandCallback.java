package serieshh;

import printtask.ResultPrinter;

/**
 * SeriesHHCommandCallback: the HH family's setting commands, written nowhere else; until its own code
 * exists it sends them as the JC family does (printtask.ResultPrinter).
 */
public class SeriesHHCommandCallback extends ResultPrinter {
    public SeriesHHCommandCallback() {
        super(0);
    }
}
