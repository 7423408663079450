/*
 * Provides one shared label configuration with a fixed scale of 8 and print density of 96,
 * deriving side margins from RowLayout's row padding at that density.
 */
package printer.task;

import app.logging.RowLayout;
import com.melbebex.www.jcprintersdk.printer.ProtocolV3PrinterTask;

public class LabelPrinterConfig extends ProtocolV3PrinterTask {
    public static volatile LabelPrinterConfig instance;

    public static LabelPrinterConfig getInstance() {
        if (instance == null) {
            synchronized (LabelPrinterConfig.class) {
                if (instance == null) {
                    instance = new LabelPrinterConfig();
                }
            }
        }
        return instance;
    }

    @Override
    public int[] buildMarginSizes(int printType, int orientation, double boxWidth, double boxHeight) {
        // Width and height are truncated to int. A positive padding fills the second and fourth
        // entries, so 12 gives {0, 12, 0, 12}, and zero or negative padding gives all zeros.
        int widthOffset = RowLayout.computeRowPadding(orientation, (int) boxWidth, (int) boxHeight, RowLayout.ROW_FULL, getPrintDensity());
        if (widthOffset > 0) {
            return new int[]{0, widthOffset, 0, widthOffset};
        }
        return new int[]{0, 0, 0, 0};
    }

    @Override
    public float getScale() {
        return 8.0f;
    }

    @Override
    public int getPrintDensity() {
        return 96;
    }
}
