// Stand-in for Android-PickerView (com.contrarywind:Android-PickerView, not served): year / month /
// day / hour / minute / second wheels (the ones setType turns on are shown) within the range set by
// setRangDate. Submit, or returnData() from a custom layout, hands the chosen Date to
// OnTimeSelectListener. Lunar mode is kept as a flag; the wheels and the returned Date stay solar.
package com.bigkoo.pickerview.view;

import android.view.View;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.configure.PickerOptions;

import java.util.Calendar;
import java.util.Date;

/**
 * Builds six NumberPicker wheels rather than the library's WheelView and shows the ones the type
 * flags allow. Wheel 0 holds years from the range's start year, and wheel 1 holds months as
 * zero-based positions. Changing either wheel rebuilds the day wheel so it fits that month's
 * length. getTime reads all six wheels and clamps the result into the range.
 */
public class TimePickerView extends BasePickerView {
    private final NumberPicker[] wheels = new NumberPicker[6];
    private int startYear;
    private int endYear;

    public TimePickerView(PickerOptions pickerOptions) {
        super(pickerOptions, "timepicker");
        for (int i = 0; i < wheels.length; i++) {
            wheels[i] = addWheel();
            boolean shown = pickerOptions.type == null || i >= pickerOptions.type.length || pickerOptions.type[i];
            wheels[i].setVisibility(shown ? View.VISIBLE : View.GONE);
        }
        wheels[0].setOnValueChangedListener((p, o, n) -> refreshDays());
        wheels[1].setOnValueChangedListener((p, o, n) -> refreshDays());
        initWheels();
    }

    private Calendar start() {
        if (mPickerOptions.startDate != null) {
            return mPickerOptions.startDate;
        }
        Calendar c = Calendar.getInstance();
        c.set(1900, Calendar.JANUARY, 1, 0, 0, 0);
        return c;
    }

    private Calendar end() {
        if (mPickerOptions.endDate != null) {
            return mPickerOptions.endDate;
        }
        Calendar c = Calendar.getInstance();
        c.set(2100, Calendar.DECEMBER, 31, 23, 59, 59);
        return c;
    }

    private static String[] numbers(int from, int to) {
        String[] out = new String[Math.max(0, to - from + 1)];
        for (int i = 0; i < out.length; i++) {
            out[i] = String.valueOf(from + i);
        }
        return out;
    }

    private void initWheels() {
        Calendar date = (Calendar) (mPickerOptions.date != null ? mPickerOptions.date : Calendar.getInstance()).clone();
        date = clamp(date);
        startYear = start().get(Calendar.YEAR);
        endYear = Math.max(startYear, end().get(Calendar.YEAR));
        setWheel(wheels[0], numbers(startYear, endYear), date.get(Calendar.YEAR) - startYear);
        // The month wheel always offers 1 to 12, even in the range's first and last years, where
        // the library offers only the months inside the range. A month outside the range is pulled
        // back only when getTime clamps the date.
        setWheel(wheels[1], numbers(1, 12), date.get(Calendar.MONTH));
        refreshDays();
        wheels[2].setValue(Math.min(date.get(Calendar.DAY_OF_MONTH) - 1, wheels[2].getMaxValue()));
        setWheel(wheels[3], numbers(0, 23), date.get(Calendar.HOUR_OF_DAY));
        setWheel(wheels[4], numbers(0, 59), date.get(Calendar.MINUTE));
        setWheel(wheels[5], numbers(0, 59), date.get(Calendar.SECOND));
    }

    private void refreshDays() {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(startYear + wheels[0].getValue(), wheels[1].getValue(), 1);
        int days = c.getActualMaximum(Calendar.DAY_OF_MONTH);
        int selected = wheels[2].getMaxValue() > 0 ? wheels[2].getValue() : 0;
        setWheel(wheels[2], numbers(1, days), selected);
    }

    private Calendar clamp(Calendar c) {
        if (c.before(start())) {
            return (Calendar) start().clone();
        }
        if (c.after(end())) {
            return (Calendar) end().clone();
        }
        return c;
    }

    /** The date the wheels show, held within the range. */
    public Date getTime() {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(startYear + wheels[0].getValue(), wheels[1].getValue(), wheels[2].getValue() + 1,
                wheels[3].getValue(), wheels[4].getValue(), wheels[5].getValue());
        return clamp(c).getTime();
    }

    public void setDate(Calendar date) {
        mPickerOptions.date = date;
        initWheels();
    }

    public void setLunarCalendar(boolean lunar) {
        mPickerOptions.isLunarCalendar = lunar;
    }

    public boolean isLunarCalendar() {
        return mPickerOptions.isLunarCalendar;
    }

    /**
     * The title is only stored in the options here; the library's picker also writes it to the
     * shown title view right away.
     */
    public void setTitleText(String text) {
        mPickerOptions.textContentTitle = text;
    }

    @Override
    public void returnData() {
        if (mPickerOptions.timeSelectListener != null) {
            mPickerOptions.timeSelectListener.onTimeSelect(getTime(), clickView);
        }
    }
}
