// Stand-in for Android-PickerView (com.contrarywind:Android-PickerView, not served): called with the
// selected positions of the (up to three) option wheels when the picker is confirmed.
package com.bigkoo.pickerview.listener;

import android.view.View;

public interface OnOptionsSelectListener {
    void onOptionsSelect(int options1, int options2, int options3, View v);
}
