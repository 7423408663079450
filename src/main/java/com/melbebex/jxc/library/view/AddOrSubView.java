package com.melbebex.jxc.library.view;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A quantity stepper: "−", an editable number and "+". The number stays within [min, max]
 * (0 and Integer.MAX_VALUE unless set); a step or an entry past a bound is stopped there and the
 * listener's setWarnMinListener / setWarnMaxListener gets the bound. Every change of the number
 * calls setAddOrSubListener. getNumber() is the field's text ("" when the user emptied it).
 */
public class AddOrSubView extends LinearLayout {

    /** Told about changes of the number. */
    public interface TextNumChangeListener {
        /** The number changed (by a button or by typing). */
        void setAddOrSubListener();

        /** A change was stopped at the upper bound [max]. */
        void setWarnMaxListener(int max);

        /** A change was stopped at the lower bound [min]. */
        void setWarnMinListener(int min);
    }

    protected final TextView subButton;
    protected final TextView addButton;
    protected final EditText numberEdit;
    private int min = 0;
    private int max = Integer.MAX_VALUE;
    private TextNumChangeListener listener;
    private boolean settingText;

    public AddOrSubView(Context context) {
        this(context, null);
    }

    public AddOrSubView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AddOrSubView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        subButton = new TextView(context);
        subButton.setText("−");
        subButton.setGravity(Gravity.CENTER);
        numberEdit = new EditText(context);
        numberEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        numberEdit.setGravity(Gravity.CENTER);
        numberEdit.setMinEms(2);
        numberEdit.setText(String.valueOf(min));
        addButton = new TextView(context);
        addButton.setText("+");
        addButton.setGravity(Gravity.CENTER);
        int pad = (int) (8 * getResources().getDisplayMetrics().density);
        subButton.setPadding(pad, 0, pad, 0);
        addButton.setPadding(pad, 0, pad, 0);
        addView(subButton);
        addView(numberEdit);
        addView(addButton);
        subButton.setOnClickListener(v -> step(-1));
        addButton.setOnClickListener(v -> step(1));
        numberEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (settingText) return;
                String text = s.toString();
                if (!text.isEmpty()) {
                    long value;
                    try {
                        value = Long.parseLong(text);
                    } catch (NumberFormatException e) {
                        value = Long.MAX_VALUE;
                    }
                    if (value > max) {
                        setText(String.valueOf(max));
                        if (listener != null) listener.setWarnMaxListener(max);
                    } else if (value < min) {
                        setText(String.valueOf(min));
                        if (listener != null) listener.setWarnMinListener(min);
                    }
                }
                if (listener != null) listener.setAddOrSubListener();
            }
        });
    }

    private void step(int delta) {
        String text = numberEdit.getText().toString();
        int current = text.isEmpty() ? min : Integer.parseInt(text);
        long next = (long) current + delta;
        if (next > max) {
            if (listener != null) listener.setWarnMaxListener(max);
            return;
        }
        if (next < min) {
            if (listener != null) listener.setWarnMinListener(min);
            return;
        }
        setText(String.valueOf(next));
        if (listener != null) listener.setAddOrSubListener();
    }

    private void setText(String text) {
        settingText = true;
        numberEdit.setText(text);
        numberEdit.setSelection(numberEdit.getText().length());
        settingText = false;
    }

    public String getNumber() {
        return numberEdit.getText().toString().trim();
    }

    /** Shows [number] (kept within the bounds) without telling the listener. */
    public void setNumber(int number) {
        setText(String.valueOf(Math.max(min, Math.min(max, number))));
    }

    /** Shows [value] as it is ("" leaves the field empty) without telling the listener. */
    public void setDefaultValue(String value) {
        setText(value == null ? "" : value);
    }

    public int getMax() {
        return max;
    }

    public void setMax(int max) {
        this.max = max;
    }

    public int getMin() {
        return min;
    }

    public void setMin(int min) {
        this.min = min;
    }

    public void setTextNumChangeListener(TextNumChangeListener listener) {
        this.listener = listener;
    }
}
