/*
 * Static logging facade that formats each message with formatMessage and passes it to both a
 * LogcatWriter and a FileLogger. init must run first to create the writers and set initialized,
 * and output also needs enable, since enabled starts false. debug and error catch the
 * IllegalArgumentException that the file writer throws for empty or oversized text, so one writer
 * failing does not stop the other. info lets that exception through. errorCode and exception log a
 * stack trace at error level.
 */
package app.config;

import android.content.Context;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import app.logging.ErrorMessageMapper;

public class PrintLog {
    public static boolean initialized = false;
    public static ThreadLocal<SimpleDateFormat> threadDateFormat = new ThreadLocal<>();
    public static LogWriter fileWriter;
    public static LogWriter logcatWriter;
    public static boolean enabled;

    /**
     * Unlike info and error, this returns without a warning when init has not run.
     */
    public static void debug(String clazz, String method, String message) {
        if (!initialized) {
            return;
        }

        if (!enabled) {
            return;
        }

        // best effort: a failing writer does not stop the other one
        try {
            fileWriter.write("DEBUG", formatMessage("DEBUG", clazz, method, message));
        } catch (IllegalArgumentException e) {
            Log.w("PrintLog", e.getMessage());
        }

        try {
            logcatWriter.write("DEBUG", formatMessage("DEBUG", clazz, method, message));
        } catch (IllegalArgumentException e) {
            Log.w("PrintLog", e.getMessage());
        }
    }

    public static void enable() {
        enabled = true;
    }

    public static void error(String clazz, String method, String message) {
        if (!initialized) {
            Log.w("PrintLog", "PrintLog not init!");
            return;
        }

        if (!enabled) {
            return;
        }

        try {
            logcatWriter.write("ERROR", formatMessage("ERROR", clazz, method, message));
        } catch (IllegalArgumentException e) {
            Log.w("PrintLog", e.getMessage());
        }

        try {
            fileWriter.write("ERROR", formatMessage("ERROR", clazz, method, message));
        } catch (IllegalArgumentException e) {
            Log.w("PrintLog", e.getMessage());
        }
    }

    public static void info(String clazz, String method, String message) {
        if (!initialized) {
            Log.w("PrintLog", "PrintLog not init!");
            return;
        }

        if (!enabled) {
            return;
        }

        // No catch here, so an IllegalArgumentException from fileWriter reaches the caller. One
        // case is a null message, which formatMessage turns into "".
        logcatWriter.write("INFO", formatMessage("INFO", clazz, method, message));
        fileWriter.write("INFO", formatMessage("INFO", clazz, method, message));
    }

    /**
     * Each call replaces both writers. A new FileLogger starts with an empty pendingFiles list and
     * its own executor from ExecutorFactory. enabled is left unchanged.
     */
    public static void init(Context context) {
        logcatWriter = new LogcatWriter();
        fileWriter = new FileLogger(context);
        initialized = true;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    /**
     * When enabled, this first logs the stack trace of a fresh Throwable to show the calling path.
     * It then prints the code in hex and looks up its text by the code shifted right 8 bits. For
     * example, 0x1234 prints "0x1234" and looks up 0x12 = 18. The shift keeps the sign, so -1
     * prints "0xffffffff" and looks up -1. The second error call also does nothing while disabled.
     */
    public static void errorCode(String clazz, String method, int errorCode) {
        if (enabled) {
            error(clazz, method, Log.getStackTraceString(new Throwable()));
        }
        String errorCodeHex = "0x" + Integer.toHexString(errorCode);
        String errorMsg = ErrorMessageMapper.errorMessageFor(errorCode>>8);
        error(clazz, method, String.format(Locale.getDefault(), "onError code: %s, msg: %s", errorCodeHex, errorMsg));
    }

    public static void exception(String clazz, String method, Exception e) {
        if (enabled) {
            error(clazz, method, Log.getStackTraceString(e));
        }
    }

    /**
     * Uses the same layout as ConnLog.formatMessage, with the level in the type slot. A null
     * message gives "", which FileLogger.write rejects.
     */
    public static String formatMessage(String type, String clazz, String method, String message) {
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
                + type
                + ": "
                + dateFormat.format(now)
                + ": "
                + Thread.currentThread().getName()
                + ": "
                + clazz + "#" + method + "()"
                + ": "
                + message;
    }

    // Two-argument forms (tag, message), as some tasks log.
    public static void log(String tag, String message) {
        // The method part is empty, so lines read "<tag>#()". log maps to debug level.
        debug(tag, "", message);
    }

    public static void info(String tag, String message) {
        info(tag, "", message);
    }

    public static void error(String tag, String message) {
        error(tag, "", message);
    }
}
