/*
 * Lazily builds and caches one main-looper Handler; the method is synchronized, so concurrent
 * first calls still create only one.
 */
package app.ui;

import android.os.Handler;
import android.os.Looper;

public abstract class MainHandler {
    public static Handler h = null;

    public static synchronized Handler getMainHandler() {
        if (h == null) {
            h = new Handler(Looper.getMainLooper());
        }
        return h;
    }
}
