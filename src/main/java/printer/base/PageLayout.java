package printer.base;

import java.io.InputStream;
import java.io.OutputStream;

import app.packet.PageTask;
import callback.PrintCallback;

/**
 * A printer's page task: renders pages, sends them and ends, pauses or cancels the job.
 * JCPrinter and its PrintSession call these seven slots; every task implements them under these names.
 */
public interface PageLayout {
    /** Renders one page (page JSON + image-processing JSON) into the task's page data; null on failure. */
    Object buildPage(String json, String params, int paperType);

    /** Binds the job callback and the streams and readies the task for a new job. */
    void startCommit(PrintCallback callback, InputStream inputStream, OutputStream outputStream);

    /** Sends one queued page (the polling pipeline). */
    void sendPageData(PageTask task, String firmwareVersion, String hardwareVersion);

    boolean cancelJob(OutputStream outputStream, InputStream inputStream, PrintCallback callback);

    boolean endJob(OutputStream outputStream, InputStream inputStream, PrintCallback callback);

    void pauseWaitPage(InputStream inputStream, OutputStream outputStream);

    /** Sets the job's total copy count (JCPrinter.setTotalCopies passes it here). */
    void setTotalCopies(int totalCopies);
}
