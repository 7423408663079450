/*
 * Toggles two input areas inside the given view by position. In b, position 0 shows
 * discount_layout and hides modify_edit, and every other position does the reverse. Because
 * exactly one of the two areas is visible after each call, the discount and direct-price inputs
 * never appear together. The a callback ignores its argument.
 */
package com.melbebex.jxcapp.jxc.cashregister

import android.view.View
import android.widget.LinearLayout
import com.melbebex.jxc.library.view.EditTextField
import e.d.a.d.b_2
import app.res.ids.ViewIds

class ModeTabListener(private val view: View) : b_2 {
    override fun b(position: Int) {
        if (position == 0) {
            view.findViewById<EditTextField>(ViewIds.modify_edit).visibility = View.GONE
            view.findViewById<LinearLayout>(ViewIds.discount_layout).visibility = View.VISIBLE
        } else {
            view.findViewById<EditTextField>(ViewIds.modify_edit).visibility = View.VISIBLE
            view.findViewById<LinearLayout>(ViewIds.discount_layout).visibility = View.GONE
        }
    }

    override fun a(position: Int) {

    }

}
