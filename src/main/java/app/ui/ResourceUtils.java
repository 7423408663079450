/*
 * Reads string resources through the application context and returns null instead of throwing when
 * the value is missing, is not a string, or the lookup fails; getFormattedString applies
 * String.format to the result.
 */
package app.ui;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;

import com.syrovia.common.AppContext;

public abstract class ResourceUtils {
    public static TypedValue tv = new TypedValue();

    public static String getStringResource(int id) {
        // tv is one shared static scratch TypedValue, so every lookup holds its lock while it
        // fills and reads it.
        synchronized (tv) {
            try {
                Resources resources;
                Context c = AppContext.getContext();
                if (c == null) {
                    resources = null;
                } else {
                    resources = c.getResources();
                }
                resources.getValue(id, tv, true);
                // Type 3 is TypedValue.TYPE_STRING; any other resource type yields null.
                if (tv.type == 3) {
                    if (tv.string == null) {
                        return null;
                    }
                    String string = tv.string.toString();
                    return string;
                }
                return null;
            } catch (Throwable th) {
                return null;
            }
        }
    }

    public static String getFormattedString(int id, Object... args) {
        try {
            String s = getStringResource(id);
            if (s == null) {
                return null;
            }
            return String.format(s, args);
        } catch (Throwable th) {
            return null;
        }
    }
}
