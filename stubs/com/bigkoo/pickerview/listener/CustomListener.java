// Stand-in for Android-PickerView (com.contrarywind:Android-PickerView, not served): receives the
// picker's custom layout (setLayoutRes) once it is inflated, to wire its own buttons.
package com.bigkoo.pickerview.listener;

import android.view.View;

public interface CustomListener {
    void customLayout(View v);
}
