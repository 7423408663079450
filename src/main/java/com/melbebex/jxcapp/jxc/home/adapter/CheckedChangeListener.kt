/*
 * Copies a checkbox's checked state into the given property value's isSelected flag, and ignores a
 * null value.
 */
package com.melbebex.jxcapp.jxc.home.adapter

import android.widget.CompoundButton
import com.melbebex.jxcapp.jxc.bean.home.goods.PropertyValue

class CheckedChangeListener(private val value: PropertyValue?) :
    CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        value?.isSelected = isChecked
    }
}
