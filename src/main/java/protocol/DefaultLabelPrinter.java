/*
 * Lazily created shared label-print task that computes page margins from RowLayout padding and a
 * paper-type value. It sends the page size with the width capped at 384 and throws a
 * PrinterException on any nonzero reply.
 */
package protocol;

import com.melbebex.www.jcprintersdk.printer.JCPrinter;
import com.melbebex.www.jcprintersdk.printer.PageData;
import com.melbebex.www.jcprintersdk.printer.ProtocolV2PrinterTask;

import app.logging.RowLayout;

import printer.protocol.DataSend;

public class DefaultLabelPrinter extends ProtocolV2PrinterTask {

    public static volatile DefaultLabelPrinter instance;
    public final double scale;

    public DefaultLabelPrinter() {
        scale = 1.0;
    }

    /**
     * The volatile field and the second null check under the lock let only one instance be created
     * when threads race.
     */
    public static DefaultLabelPrinter getInstance() {
        if (instance == null) {
            synchronized (DefaultLabelPrinter.class) {
                if (instance == null) {
                    instance = new DefaultLabelPrinter();
                }
            }
        }
        return instance;
    }

    @Override
    public int[] buildMarginSizes(int paperType, int pageWidth, double pageHeight, double orientation) {
        int offsetToDot = RowLayout.computeRowPadding(pageWidth, (int) pageHeight, (int) orientation, RowLayout.ROW_FULL, getPrintDensity());
        // Positive padding fills slots 1 and 3 equally, otherwise both stay 0; slot 2 gets
        // toPixels(1.0) only for paper type 2.
        return offsetToDot > 0 ? new int[] {
                0, offsetToDot, toPixels(scaleFor(paperType)), offsetToDot
        } : new int[] {0, 0, toPixels(scaleFor(paperType)), 0};
    }

    @Override
    public void sendPageHeight(PageData pageData) {
        // A pageWidth of 500 is sent as 384; 300 is sent unchanged.
        int width = Math.min(384, pageData.pageWidth);
        if (DataSend.sendSizeParams(pageData.pageHeight, width, outputStream, inputStream, callback) != 0) {
            throw new JCPrinter.PrinterException(5642);
        }
    }

    @Override
    public float getScale() {
        return 8.0f;
    }

    @Override
    public int getPrintDensity() {
        return 384;
    }

    // Only paper type 2 gets a scale factor; every other type gets none.
    public double scaleFor(int paperType) {
        if (paperType == 2) {
            return 1.0;
        }
        return 0.0;
    }
}
