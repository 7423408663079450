package bitmap;

import android.content.Context;

import java.io.InputStream;
import java.io.OutputStream;

import app.packet.PageTask;
import callback.PrintCallback;
import engine.PrintEngine;
import printer.base.PageLayout;

/**
 * Page task of the "B3_" engine printers (JCPrinter's type 52993, made by SdkPrinter): the job side of
 * JCPrinter talks to it, and the vendor's print engine prints. The engine's print members are not part of
 * this build (its driver is missing), so a page handed on reports a lost link (5888) to the job.
 */
public class PrinterTaskB implements PageLayout {
    public final PrintEngine engine;
    public final Context context;
    public PrintCallback callback;
    public int paperType = 1;
    public int totalCount;

    public PrinterTaskB(PrintEngine engine, Context context) {
        this.engine = engine;
        this.context = context;
    }

    public int commitPaperType(int paperType) {
        this.paperType = paperType;
        return 0;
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
        PrintCallback cb = callback;
        if (cb != null) cb.onErrorCode(5888);
    }

    @Override
    public boolean cancelJob(OutputStream outputStream, InputStream inputStream, PrintCallback callback) {
        return true;
    }

    @Override
    public boolean endJob(OutputStream outputStream, InputStream inputStream, PrintCallback callback) {
        return true;
    }

    @Override
    public void pauseWaitPage(InputStream inputStream, OutputStream outputStream) {
    }

    @Override
    public void setTotalCopies(int totalCopies) {
        this.totalCount = totalCopies;
    }
}
