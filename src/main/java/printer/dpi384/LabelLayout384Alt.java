/*
 * Layout adapter on the protocol V4 base task, fixed at print density 384 and scale 8.0, that
 * builds a four-element margin array from the print mode and paper geometry; getInstance returns
 * one lazily created shared instance.
 */
package printer.dpi384;

import com.melbebex.www.jcprintersdk.printer.ProtocolV4BaseTask;

import app.logging.RowLayout;

/**
 * 排版適配器
 */
public class LabelLayout384Alt extends ProtocolV4BaseTask {

    public static volatile LabelLayout384Alt instance = null;

    public LabelLayout384Alt() {
        super();
    }

    public static LabelLayout384Alt getInstance() {
        // Double-checked locking on the class; the volatile field keeps other threads from seeing
        // a partly built instance.
        if (instance == null) {
            synchronized (LabelLayout384Alt.class) {
                if (instance == null) {
                    instance = new LabelLayout384Alt();
                }
            }
        }
        return instance;
    }

    @Override
    public int[] buildMarginSizes(int printMode, int paperOrientation, double paperWidth, double paperHeight) {
        int[] margin;
        // Width and height are cast to int first, so fractional parts are dropped before the
        // padding lookup.
        int padding = RowLayout.computeRowPadding(paperOrientation, (int) paperWidth,
                (int) paperHeight, RowLayout.ROW_FULL, getPrintDensity());
        if (padding > 0) {
            // The first slot is always 0. The third is toPixels(1.0) for printMode 2 and
            // toPixels(0.0) for any other mode.
            margin = new int[]{0, padding, toPixels(getScaleForMode(printMode)), padding};
        } else {
            margin = new int[]{0, 0, toPixels(getScaleForMode(printMode)), 0};
        }
        return margin;
    }

    public final double scale = 1.0;

    public double getScaleForMode(int printMode) {
        if (printMode == 2) {
            return 1.0;
        }
        return 0.0;
    }

    @Override
    public int getPrintDensity() {
        return 384;
    }

    @Override
    public float getScale() {
        return (float) 8.0;
    }
}
