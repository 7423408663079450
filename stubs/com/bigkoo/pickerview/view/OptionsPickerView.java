// Stand-in for Android-PickerView (com.contrarywind:Android-PickerView, not served): up to three
// option wheels; in linked mode the second and third wheels show the lists that belong to the
// current first (and second) choice. Submit hands the positions to OnOptionsSelectListener.
package com.bigkoo.pickerview.view;

import android.widget.NumberPicker;

import com.bigkoo.pickerview.configure.PickerOptions;
import com.contrarywind.interfaces.IPickerViewData;

import java.util.List;

/**
 * Lays out its wheels as Android NumberPicker widgets rather than the library's own drawn
 * WheelView, so their look, text and scrolling follow the platform widget. Linked mode refills the
 * second and third wheels through refreshLinked whenever the first or second wheel moves, and
 * restores positions through setSelectOptions. setNPicker switches that refilling off, so each
 * wheel keeps its own flat list. Submit hands the three wheel positions to the listener, as in the
 * library.
 */
public class OptionsPickerView<T> extends BasePickerView {
    private final NumberPicker wheel1;
    private final NumberPicker wheel2;
    private final NumberPicker wheel3;
    private List<T> options1Items;
    private List<List<T>> options2Items;
    private List<List<List<T>>> options3Items;
    private List<T> nOptions2Items;
    private List<T> nOptions3Items;
    private boolean linked = true;

    public OptionsPickerView(PickerOptions pickerOptions) {
        super(pickerOptions, "optionspicker");
        wheel1 = addWheel();
        wheel2 = addWheel();
        wheel3 = addWheel();
        wheel1.setOnValueChangedListener((p, oldVal, newVal) -> {
            if (linked) {
                refreshLinked(newVal, 0, 0);
            }
        });
        wheel2.setOnValueChangedListener((p, oldVal, newVal) -> {
            if (linked) {
                refreshLinked(wheel1.getValue(), newVal, 0);
            }
        });
    }

    private static String text(Object item) {
        if (item instanceof IPickerViewData) {
            return ((IPickerViewData) item).getPickerViewText();
        }
        return String.valueOf(item);
    }

    private static String[] texts(List<?> items) {
        if (items == null) {
            return new String[0];
        }
        String[] out = new String[items.size()];
        for (int i = 0; i < out.length; i++) {
            out[i] = text(items.get(i));
        }
        return out;
    }

    private static <E> E at(List<E> list, int i) {
        return list != null && i >= 0 && i < list.size() ? list.get(i) : null;
    }

    public void setPicker(List<T> optionsItems) {
        setPicker(optionsItems, null, null);
    }

    public void setPicker(List<T> options1Items, List<List<T>> options2Items) {
        setPicker(options1Items, options2Items, null);
    }

    /** Linked wheels: options2Items.get(i) belongs to the i-th first option, and so on. */
    public void setPicker(List<T> options1Items, List<List<T>> options2Items, List<List<List<T>>> options3Items) {
        linked = true;
        this.options1Items = options1Items;
        this.options2Items = options2Items;
        this.options3Items = options3Items;
        setWheel(wheel1, texts(options1Items), mPickerOptions.option1);
        wheel2.setVisibility(options2Items == null ? NumberPicker.GONE : NumberPicker.VISIBLE);
        wheel3.setVisibility(options3Items == null ? NumberPicker.GONE : NumberPicker.VISIBLE);
        refreshLinked(wheel1.getValue(), mPickerOptions.option2, mPickerOptions.option3);
    }

    /** Independent wheels. */
    public void setNPicker(List<T> options1Items, List<T> options2Items, List<T> options3Items) {
        linked = false;
        this.options1Items = options1Items;
        this.nOptions2Items = options2Items;
        this.nOptions3Items = options3Items;
        setWheel(wheel1, texts(options1Items), mPickerOptions.option1);
        setWheel(wheel2, texts(options2Items), mPickerOptions.option2);
        setWheel(wheel3, texts(options3Items), mPickerOptions.option3);
        wheel2.setVisibility(options2Items == null ? NumberPicker.GONE : NumberPicker.VISIBLE);
        wheel3.setVisibility(options3Items == null ? NumberPicker.GONE : NumberPicker.VISIBLE);
    }

    private void refreshLinked(int option1, int option2, int option3) {
        List<T> second = at(options2Items, option1);
        setWheel(wheel2, texts(second), option2);
        List<List<T>> thirdGroup = at(options3Items, option1);
        setWheel(wheel3, texts(at(thirdGroup, wheel2.getValue())), option3);
    }

    public void setSelectOptions(int option1) {
        setSelectOptions(option1, 0, 0);
    }

    public void setSelectOptions(int option1, int option2) {
        setSelectOptions(option1, option2, 0);
    }

    public void setSelectOptions(int option1, int option2, int option3) {
        mPickerOptions.option1 = option1;
        mPickerOptions.option2 = option2;
        mPickerOptions.option3 = option3;
        wheel1.setValue(Math.max(wheel1.getMinValue(), Math.min(option1, wheel1.getMaxValue())));
        if (linked) {
            refreshLinked(wheel1.getValue(), option2, option3);
        } else {
            wheel2.setValue(Math.max(wheel2.getMinValue(), Math.min(option2, wheel2.getMaxValue())));
            wheel3.setValue(Math.max(wheel3.getMinValue(), Math.min(option3, wheel3.getMaxValue())));
        }
    }

    /** The selected positions of the three wheels. */
    public int[] getCurrentItems() {
        return new int[]{wheel1.getValue(), wheel2.getValue(), wheel3.getValue()};
    }

    @Override
    public void returnData() {
        if (mPickerOptions.optionsSelectListener != null) {
            int[] items = getCurrentItems();
            mPickerOptions.optionsSelectListener.onOptionsSelect(items[0], items[1], items[2], clickView);
        }
    }
}
