// Stand-in for PhotoView (com.github.chrisbanes:PhotoView, not served): a single-finger
// fling on the view; return true when handled.
package com.github.chrisbanes.photoview;

import android.view.MotionEvent;

public interface OnSingleFlingListener {
    boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY);
}
