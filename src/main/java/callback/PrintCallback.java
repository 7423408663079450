package callback;

import java.util.HashMap;

/**
 * Listener of one print job.
 */
public interface PrintCallback {
    /** Asks for pages: the next page index, and how many pages the SDK wants (4). */
    void requestPages(int page, int quantity);

    /** A page is done: page index, pages printed so far, extras. */
    void notifyStatusWithExtras(int page, int quantity, HashMap<String, Object> extras);

    /** An error: code (the error code's high byte) and level (2 paused, 3 ended). */
    void notifyError(int code, int level);

    void notifyProgress(double progress);

    void notifyFinish(boolean finished);

    void notifyPause(boolean paused);

    /** A task's full error code; JCPrinter's session decides whether the job pauses or ends. */
    void onErrorCode(int errorCode);
}
