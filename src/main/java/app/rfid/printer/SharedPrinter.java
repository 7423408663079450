/*
 * Provides one process-wide printer task, created lazily, with a fixed print density of 96 and
 * scale 8. getInstance uses double-checked locking on a volatile field, so only the first callers
 * to find it null take the lock. Margins come from RowLayout padding computed with the fixed
 * density.
 */
package app.rfid.printer;

import com.melbebex.www.jcprintersdk.printer.ProtocolV3PrinterTask;

import app.logging.RowLayout;

public class SharedPrinter extends ProtocolV3PrinterTask {

    public static volatile SharedPrinter instance;

    public static SharedPrinter getInstance() {
        if (instance == null) {

            synchronized (SharedPrinter.class) {
                if (instance == null) {
                    instance = new SharedPrinter();
                }
            }
        }

        return instance;

    }

    @Override
    public int[] buildMarginSizes(int labelWidth, int labelHeight, double density, double labelWidthActual) {

        // density and labelWidthActual are truncated to int before the padding is computed.
        int padding = RowLayout.computeRowPadding(labelHeight, (int) density, (int) labelWidthActual, RowLayout.ROW_FULL,
                getPrintDensity());

        // A positive padding fills the second and fourth entries; zero or negative padding gives
        // all zeros.
        if (padding > 0)
            return new int[]{0, padding, 0, padding};
        else return new int[]{0, 0, 0, 0};
    }

    @Override
    public int getPrintDensity() {
        return 96;
    }

    @Override
    public float getScale() {
        return 8.0f;
    }


}
