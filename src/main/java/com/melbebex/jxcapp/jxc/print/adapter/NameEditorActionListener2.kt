/*
 * Clears focus from the row's print_name_edit_2 when the keyboard's Done action fires. It returns
 * false, so the action is not consumed and default handling still runs.
 */
package com.melbebex.jxcapp.jxc.print.adapter

import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import kotlinx.android.synthetic.main.item_label_prop.view.*

/**
 * 输入框回车事件
 */
class NameEditorActionListener2(private val container: View) :
    TextView.OnEditorActionListener {

    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        if(actionId == EditorInfo.IME_ACTION_DONE) {
            container.print_name_edit_2.clearFocus()
        }
        return false
    }

}
