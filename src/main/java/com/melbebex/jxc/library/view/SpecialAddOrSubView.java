package com.melbebex.jxc.library.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The stock-count stepper: an AddOrSubView whose field may stay empty ("not counted yet",
 * setDefaultValue("")) until the user enters a number.
 */
public class SpecialAddOrSubView extends AddOrSubView {

    /** Told about changes of the number (same callbacks as AddOrSubView's). */
    public interface TextNumChangeListener extends AddOrSubView.TextNumChangeListener {
    }

    public SpecialAddOrSubView(Context context) {
        super(context);
    }

    public SpecialAddOrSubView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SpecialAddOrSubView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setTextNumChangeListener(TextNumChangeListener listener) {
        super.setTextNumChangeListener(listener);
    }
}
