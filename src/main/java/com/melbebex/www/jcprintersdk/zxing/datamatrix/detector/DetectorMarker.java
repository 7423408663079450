/*
 * Has no members; the comparator's public constructor takes it as a parameter and ignores it.
 */
package com.melbebex.www.jcprintersdk.zxing.datamatrix.detector;

public class DetectorMarker {
}
