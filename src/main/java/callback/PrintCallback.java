package callback;

import java.util.HashMap;

/**
 * Listener of one print job. The SDK's tasks also call it under the names of the defaults below,
 * which hand on to the seven job slots.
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

    default void onError(int errorCode) {
        onErrorCode(errorCode);
    }

    default void onPrinterError(int code, int level) {
        notifyError(code, level);
    }

    default void onPrintProgress(int page, int quantity, HashMap<String, Object> extras) {
        notifyStatusWithExtras(page, quantity, extras);
    }

    default void onProgress(double progress) {
        notifyProgress(progress);
    }

    default void onPause(boolean paused) {
        notifyPause(paused);
    }

    default void onPaused(boolean paused) {
        notifyPause(paused);
    }

    default void setPaused(boolean paused) {
        notifyPause(paused);
    }

    default void onComplete(boolean finished) {
        notifyFinish(finished);
    }

    default void notifyFinished(boolean finished) {
        notifyFinish(finished);
    }

    /** A pause request's outcome. */
    default void onResult(boolean paused) {
        notifyPause(paused);
    }

    default void onError(int code, int level) {
        notifyError(code, level);
    }

    default void notifyFailure(int errorCode) {
        onErrorCode(errorCode);
    }
}
