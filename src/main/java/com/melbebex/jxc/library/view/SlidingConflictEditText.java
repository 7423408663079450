package com.melbebex.jxc.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * A multi-line EditText inside a scrolling list: while its own text can scroll, it keeps the touch
 * from the parent so the user can scroll the text instead of the list.
 */
public class SlidingConflictEditText extends AppCompatEditText {

    public SlidingConflictEditText(Context context) {
        super(context);
    }

    public SlidingConflictEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SlidingConflictEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean canScroll = canScrollVertically(1) || canScrollVertically(-1);
        if (canScroll && getParent() != null) {
            int action = event.getActionMasked();
            getParent().requestDisallowInterceptTouchEvent(action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL);
        }
        return super.onTouchEvent(event);
    }
}
