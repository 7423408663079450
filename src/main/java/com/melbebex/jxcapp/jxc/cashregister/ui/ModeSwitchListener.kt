/*
 * Switches a dialog between two price-editing modes. b shows the discount layout and hides the
 * modify-price field at position 0, and does the reverse for any other position. Both views are
 * looked up from the given root on every call.
 */
package com.melbebex.jxcapp.jxc.cashregister.ui

import android.view.View
import android.widget.LinearLayout
import com.melbebex.jxc.library.view.EditTextField
import com.melbebex.jxcapp.R
import e.d.a.d.b_2

internal class ModeSwitchListener(private val view: View) : b_2 {
    override fun b(position: Int) {
        if (position == 0) {
            view.findViewById<EditTextField>(R.id.modify_edit).visibility = View.GONE
            view.findViewById<LinearLayout>(R.id.discount_layout).visibility = View.VISIBLE
        } else {
            view.findViewById<EditTextField>(R.id.modify_edit).visibility = View.VISIBLE
            view.findViewById<LinearLayout>(R.id.discount_layout).visibility = View.GONE
        }
    }

    override fun a(position: Int) {
    }

}
