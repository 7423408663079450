/*
 * Supplies the layout values for a protocol-V3 printer task: a fixed scale of 8, a print density
 * of 384, and margins built from row padding. One shared instance is created lazily on first use.
 */
package printtask;

import com.melbebex.www.jcprintersdk.printer.ProtocolV3PrinterTask;

import app.logging.RowLayout;

public class PaperConfig extends ProtocolV3PrinterTask {
    /**
     * Volatile so the double-checked locking in getInstance never hands another thread a
     * half-built instance.
     */
    public static volatile PaperConfig instance;

    public final double ratio = 1.0;

    public static PaperConfig getInstance() {
        if (instance == null) {
            synchronized (PaperConfig.class) {
                if (instance == null) {
                    instance = new PaperConfig();
                }
            }
        }
        return instance;
    }

    @Override
    public float getScale() {
        return 8.0f;
    }

    @Override
    public int[] buildMarginSizes(int width, int height, double top, double bottom) {
        // The ratio is 1 only when width is 2 and 0 for any other width. The result is ordered {0,
        // padding, pixels of ratio, padding}, and both padding slots are 0 when the computed
        // padding is not positive.
        double ratio = getRatio(width);
        int padding = RowLayout.computeRowPadding(height, (int) top, (int) bottom,RowLayout.ROW_FULL,getPrintDensity());
        if(padding>0){
            return new int[]{0,padding,toPixels(ratio),padding};
        }
        return new int[]{0, 0, toPixels(ratio), 0};
    }
    public double getRatio(int width) {
        if (width == 2) {
            return 1;
        }
        return 0;
    }

    @Override
    public int getPrintDensity() {
        return 384;
    }
}
