// Stand-in for Android-PickerView (com.contrarywind:Android-PickerView, not served): an option item
// that names its own text on the wheel.
package com.contrarywind.interfaces;

public interface IPickerViewData {
    String getPickerViewText();
}
