/*
 * Formats INFO log lines and hands each one to a logcat writer and then a file writer, using the
 * public static fields below as shared state. Until initialized is true, info only warns. While
 * enabled is false, info returns without output. Both writers therefore have to be assigned before
 * info can have any effect.
 */
package app.config;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ConnLog {

    /**
     * Each thread gets its own SimpleDateFormat, created lazily in formatMessage, because one
     * formatter instance holds mutable state.
     */
    public static ThreadLocal<SimpleDateFormat> threadDateFormat = new ThreadLocal<>();
    public static LogWriter fileWriter;
    public static LogWriter logcatWriter;

    public static boolean initialized = false;
    public static boolean enabled;

    public static void info(String clazz, String method, String message) {
        if (!initialized) {
            Log.w("PrintConnLog", "PrintLog not init!");
            return;
        }

        if (!enabled) {
            return;
        }

        logcatWriter.write("INFO", formatMessage("INFO", clazz, method, message));
        fileWriter.write("INFO", formatMessage("INFO", clazz, method, message));
    }

    /**
     * Builds "PrintSDK: <level>: <timestamp>: <thread name>: <clazz>#<method>(): <message>" with
     * the message trimmed. A null message yields an empty string instead of a line.
     */
    public static String formatMessage(String level, String clazz, String method, String message) {
        if (message == null) {
            return "";
        }

        message = message.trim();
        Date now = new Date();
        SimpleDateFormat dateFormat = threadDateFormat.get();
        if (dateFormat == null) {
            dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS", Locale.US);
            threadDateFormat.set(dateFormat);
        }
        return "PrintSDK: "
                + level
                + ": "
                + dateFormat.format(now)
                + ": "
                + Thread.currentThread().getName()
                + ": "
                + clazz + "#" + method + "()"
                + ": "
                + message;
    }
}
