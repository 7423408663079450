/*
 * On gaining focus, moves the caret of the row's print_name_edit_1 to the end of its text. The
 * move is posted 1 ms later, after the current focus event is handled.
 */
package com.melbebex.jxcapp.jxc.print.adapter

import android.view.View
import kotlinx.android.synthetic.main.item_label_prop.view.*

/**
 * 输入框获焦事件
 */
class NameFocusListener1(private val container: View) : View.OnFocusChangeListener {

    override fun onFocusChange(v: View, hasFocus: Boolean) {
        if(hasFocus) {
            v.postDelayed({
                container.print_name_edit_1.let {
                    it.setSelection(it.text.toString().length)
                }
            }, 1)
        }
    }

}
