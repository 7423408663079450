/*
 * Searches a view hierarchy for the first view whose class is the requested class or a subclass of
 * it. The given view is checked before its descendants, and null input or no match returns null.
 */
package app.ui;

import android.view.View;
import android.view.ViewGroup;

import com.syrovia.common.Logger;

public abstract class ViewUtils {
    static {
        Logger.getLogger("DzView");
        new ViewDefaults();
    }

    public static <V extends View> V findViewByClass(View view, Class<V> theClass) {
        if (view == null || theClass == null) {
            return null;
        }
        if (theClass.isAssignableFrom(view.getClass())) {
            return (V) view;
        }
        return (V) findViewByClassInChildren(view, theClass, true);
    }

    public static <V extends View> V findViewByClassInChildren(View view, Class<V> theClass, boolean recursive) {
        if (view != null && theClass != null) {
            if ((view instanceof ViewGroup)) {
                ViewGroup viewGroup = (ViewGroup) view;
                int count = viewGroup.getChildCount();
                // The search is depth-first and preorder: each child is tested before its own
                // subtree, children go in index order, and the first match in that order wins.
                for (int i = 0; i < count; i++) {
                    View child = viewGroup.getChildAt(i);
                    if (child != null) {
                        if (theClass.isAssignableFrom(child.getClass())) {
                            return (V) child;
                        }
                        // With recursive set to false, only direct children are tested.
                        if (recursive) {
                            V result = (V) findViewByClassInChildren(child, theClass, true);
                            if (result != null) {
                                return result;
                            }
                        }
                    }
                }
                return null;
            }
            return null;
        }
        return null;
    }
}
