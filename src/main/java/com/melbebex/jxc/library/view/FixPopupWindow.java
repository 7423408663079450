/*
 * Each of the three showAsDropDown overloads first runs fitBelow, which on API 24 and 25 sets the
 * popup height to the screen space below the anchor. On other versions, the height the caller set
 * is kept.
 */
package com.melbebex.jxc.library.view;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.widget.PopupWindow;

/**
 * A PopupWindow whose showAsDropDown keeps a full-height popup below its anchor on Android 7
 * (where PopupWindow would cover the anchor): the height is cut to the space under the anchor.
 */
public class FixPopupWindow extends PopupWindow {

    public FixPopupWindow(Context context) {
        super(context);
    }

    public FixPopupWindow(View contentView, int width, int height) {
        super(contentView, width, height);
    }

    public FixPopupWindow(View contentView, int width, int height, boolean focusable) {
        super(contentView, width, height, focusable);
    }

    @Override
    public void showAsDropDown(View anchor) {
        fitBelow(anchor);
        // fitBelow must run before super.showAsDropDown, because a height change takes effect only
        // when the popup is shown.
        super.showAsDropDown(anchor);
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff) {
        fitBelow(anchor);
        super.showAsDropDown(anchor, xoff, yoff);
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff, int gravity) {
        fitBelow(anchor);
        super.showAsDropDown(anchor, xoff, yoff, gravity);
    }

    private void fitBelow(View anchor) {
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N || Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1) {
            Rect rect = new Rect();
            anchor.getGlobalVisibleRect(rect);
            // Example: a 1920-pixel-high display with the anchor's visible bottom at 400 gives a
            // height of 1520.
            int height = anchor.getResources().getDisplayMetrics().heightPixels - rect.bottom;
            setHeight(height);
        }
    }
}
