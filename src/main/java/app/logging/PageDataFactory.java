package app.logging;

import com.melbebex.www.jcprintersdk.printer.PageData;
import com.melbebex.www.jcprintersdk.printer.PrintDataEncoder;

/**
 * Pages for memory printing (protocol 6): the page encoded as PrintDataEncoder encodes it, with
 * each row packet also kept on its own in rowBuffers, which the task groups by byte size.
 */
public class PageDataFactory {
    public static PageData createPage(byte[] bitmapData, int width, int height, boolean trimBlankRows) {
        PageData page = PrintDataEncoder.createPageData(bitmapData, width, height, PrintDataEncoder.blockSize, width, trimBlankRows, true);
        java.util.ArrayList<byte[]> rows = new java.util.ArrayList<>();
        if (page.pages != null) {
            for (PageData.Page p : page.pages) {
                if (p == null || p.strips == null) continue;
                for (PageData.Strip strip : p.strips) {
                    if (strip != null && strip.rowData != null) rows.add(strip.rowData);
                }
            }
        }
        page.rowBuffers = rows.toArray(new byte[0][]);
        return page;
    }
}
