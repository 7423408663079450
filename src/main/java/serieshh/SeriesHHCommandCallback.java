package serieshh;

import printtask.ResultPrinter;

/**
 * SeriesHHCommandCallback: the HH family's setting commands; it sends them as the JC family does
 * (printtask.ResultPrinter).
 */
public class SeriesHHCommandCallback extends ResultPrinter {
    public SeriesHHCommandCallback() {
        super(0);
    }
}
