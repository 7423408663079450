/*
 * Orders ResultPointsAndTransitions by ascending transition count, so a sort puts the fewest
 * transitions first. The public constructor ignores its DetectorMarker argument and only delegates
 * to the private one.
 */
package com.melbebex.www.jcprintersdk.zxing.datamatrix.detector;

import java.io.Serializable;
import java.util.Comparator;

final class Detector$ResultPointsAndTransitionsComparator implements Comparator<ResultPointsAndTransitions>, Serializable {
    private Detector$ResultPointsAndTransitionsComparator() {
    }

    public Detector$ResultPointsAndTransitionsComparator(DetectorMarker marker) {
        this();
    }

    @Override
    public int compare(ResultPointsAndTransitions o1, ResultPointsAndTransitions o2) {
        return o1.getTransitions() - o2.getTransitions();
    }
}
