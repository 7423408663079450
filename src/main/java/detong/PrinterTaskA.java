package detong;

import java.io.InputStream;
import java.io.OutputStream;

import app.packet.PageTask;
import callback.PrintCallback;
import client.PrinterClient;
import printer.base.PageLayout;

/**
 * Page task of the second vendor's printers (JCPrinter's type 99, made by DetongFactory): the job side of
 * JCPrinter talks to it, and the vendor's client prints. The client's print members are not part of this
 * build (the vendor's driver is missing), so a page handed on reports a lost link (5888) to the job, and the
 * client's own success or failure reports come in through onPrintSuccess / onPrintFailed.
 */
public class PrinterTaskA implements PageLayout {
    public final PrinterClient client;
    public PrintCallback callback;
    public PageTask currentPage;
    public int paperType = 1;
    public int density = 3;
    public int totalCount;
    /** Dots per millimetre: 8 at 203 dpi, 12 at 300 dpi. */
    public int dotsPerMm = 8;

    public PrinterTaskA(PrinterClient client) {
        this.client = client;
    }

    public int commitPaperType(int paperType) {
        this.paperType = paperType;
        return 0;
    }

    public void setDotsPerMm(int dotsPerMm) {
        this.dotsPerMm = dotsPerMm;
    }

    public void onPrintSuccess() {
        PageTask page = currentPage;
        PrintCallback cb = callback;
        if (page == null || cb == null) return;
        page.decrementRemain();
        cb.notifyStatusWithExtras(page.getPageIndex(), page.getPrinted(), new java.util.HashMap<>());
    }

    public void onPrintFailed(Object reason) {
        PrintCallback cb = callback;
        if (cb != null) cb.onErrorCode(5888);
    }

    @Override
    public Object buildPage(String json, String params, int paperType) {
        return json;
    }

    @Override
    public void startCommit(PrintCallback callback, InputStream inputStream, OutputStream outputStream) {
        this.callback = callback;
    }

    @Override
    public void sendPageData(PageTask task, String firmwareVersion, String hardwareVersion) {
        currentPage = task;
        onPrintFailed(null);
    }

    @Override
    public boolean cancelJob(OutputStream outputStream, InputStream inputStream, PrintCallback callback) {
        currentPage = null;
        return true;
    }

    @Override
    public boolean endJob(OutputStream outputStream, InputStream inputStream, PrintCallback callback) {
        currentPage = null;
        return true;
    }

    @Override
    public void pauseWaitPage(InputStream inputStream, OutputStream outputStream) {
    }

    /** JCPrinter hands in the print density here (type 99); it sets the total count as well. */
    public void setDensity(int value) {
        this.density = value;
        this.totalCount = value;
    }

    /** The total count, as PageLayout hands it in; it sets the density as well. */
    @Override
    public void setTotalCopies(int totalCopies) {
        setDensity(totalCopies);
    }
}
