/*
 * Lazily created shared print task built on B32PrintTask that computes page margins from RowLayout
 * padding at the inherited print density. It sends the page size with the width capped at 384 and
 * throws a PrinterException when the send reports a nonzero code.
 */
package protocol;

import com.melbebex.www.jcprintersdk.printer.JCPrinter;
import com.melbebex.www.jcprintersdk.printer.PageData;

import app.logging.RowLayout;

import app.printer.session.B32PrintTask;

import printer.protocol.DataSend;

public class SecondaryLabelPrinter extends B32PrintTask {

    public static volatile SecondaryLabelPrinter instance;

    /**
     * The declared return type is B32PrintTask, so callers must cast to reach members of this
     * class.
     */
    public static B32PrintTask getInstance() {
        // The volatile field and the second null check inside the lock keep racing threads to a
        // single instance.
        if (instance == null) {
            synchronized (SecondaryLabelPrinter.class) {
                if (instance == null) {
                    instance = new SecondaryLabelPrinter();
                }
            }
        }
        return instance;
    }

    @Override
    public int[] buildMarginSizes(
            int paperType,
            int pageWidth,
            double pageHeight,
            double orientation) {
        int offsetToDot =
                RowLayout.computeRowPadding(
                        pageWidth,
                        (int) pageHeight,
                        (int) orientation,
                        RowLayout.ROW_FULL,
                        getPrintDensity());
        // Positive padding goes into slots 1 and 3 alike, otherwise both are 0; slot 2 comes from
        // the inherited scaleFor for paperType.
        return offsetToDot > 0
                ? new int[] {0, offsetToDot, toPixels(scaleFor(paperType)), offsetToDot}
                : new int[] {0, 0, toPixels(scaleFor(paperType)), 0};
    }

    @Override
    public void sendPageHeight(PageData pageData) {
        int width = Math.min(384, pageData.pageWidth);
        if (DataSend.sendSizeParams(pageData.pageHeight, width, outputStream, inputStream, callback)
                != 0) {
            throw new JCPrinter.PrinterException(5642);
        }
    }
}
