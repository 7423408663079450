/*
 * Sends formatted lines to Android logcat under the tag PrintLog, picking the priority from the
 * level name.
 */
package app.config;

import android.text.TextUtils;
import android.util.Log;

public class LogcatWriter implements LogWriter {

    private static final String TAG = "PrintLog";

    /**
     * An empty level or text is only warned about, not rejected. Level names other than DEBUG,
     * INFO and ERROR match no case and log nothing.
     */
    @Override
    public void write(String type, String text) {
        if (TextUtils.isEmpty(type)) {
            Log.w(TAG, "log content can not be level");
        }

        if (TextUtils.isEmpty(text)) {
            Log.w(TAG, "log content can not be empty");
        }

        switch (type) {
            case "DEBUG":
                Log.d(TAG, text);
                break;
            case "INFO":
                Log.i(TAG, text);
                break;
            case "ERROR":
                Log.e(TAG, text);
                break;
        }
    }
}
