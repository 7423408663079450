/*
 * Protocol V4 layout adapter fixed at print density 640 and scale 8.0. It rejects paper too short
 * for the print mode with a PrinterException and otherwise returns a four-element margin array;
 * getInstance returns one lazily created shared instance.
 */
package printer.dpi640;

import com.melbebex.www.jcprintersdk.printer.JCPrinter;
import com.melbebex.www.jcprintersdk.printer.ProtocolV4BaseTask;

import app.logging.RowLayout;

/**
 * 排版適配器
 */
public class LabelLayout640Checked extends ProtocolV4BaseTask {

    public static volatile LabelLayout640Checked instance = null;

    public static LabelLayout640Checked getInstance() {
        if (instance == null) {
            synchronized (LabelLayout640Checked.class) {
                if (instance == null) {
                    instance = new LabelLayout640Checked();
                }
            }
        }
        return instance;
    }

    @Override
    public int[] buildMarginSizes(int printMode, int paperOrientation, double paperWidth, double paperHeight) {
        int[] margin;
        int padding = RowLayout.computeRowPadding(paperOrientation, (int) paperWidth,
                (int) paperHeight, RowLayout.ROW_FULL, getPrintDensity());
        double requiredRowCount = getScaleForMode(printMode);
        // The untruncated doubles are compared here. Example: printMode 2 with orientation 270 and
        // paperWidth 0.8 is below 1.0 and throws 6148; orientation 180 checks paperHeight and
        // throws 6145.
        if (paperOrientation == 90 || paperOrientation == 270) {
            if (paperWidth < requiredRowCount) {
                //方向90度或270度情況下，打印寬度不足
                throw new JCPrinter.PrinterException(6148);
            }
        } else {
            if (paperHeight < requiredRowCount) {
                //方向0度或180度情況下，打印高度不足
                throw new JCPrinter.PrinterException(6145);
            }
        }
        if (padding > 0) {
            // The first slot is always 0. Slots two and four hold the padding only when it is
            // positive, and slot three holds toPixels of the mode scale.
            margin = new int[]{0, padding, toPixels(getScaleForMode(printMode)), padding};
        } else {
            margin = new int[]{0, 0, toPixels(getScaleForMode(printMode)), 0};
        }
        return margin;
    }

    public double getScaleForMode(int printMode) {
        if (printMode == 2) {
            return 1.0;
        }
        return 0.0;
    }

    @Override
    public int getPrintDensity() {
        return 640;
    }

    @Override
    public float getScale() {
        return (float) 8.0;
    }
}
