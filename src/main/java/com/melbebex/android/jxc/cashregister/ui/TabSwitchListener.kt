/*
 * Tab listener for the price dialog that shows only the input matching the selected tab and hides
 * the other with GONE, so the hidden input takes no space.
 */
package com.melbebex.android.jxc.cashregister.ui

import android.view.View
import android.widget.LinearLayout
import com.melbebex.jxc.library.view.EditTextField
import com.flyco.tablayout.listener.OnTabSelectListener
import res.ViewIds

// Tab 0 edits the discount, the other tab edits the sales price directly
class TabSwitchListener(private val view: View) : OnTabSelectListener {
    override fun onTabSelect(position: Int) {
        if (position == 0) {
            view.findViewById<EditTextField>(ViewIds.modify_price_edit).visibility = View.GONE
            view.findViewById<LinearLayout>(ViewIds.discount_layout).visibility = View.VISIBLE
        } else {
            view.findViewById<EditTextField>(ViewIds.modify_price_edit).visibility = View.VISIBLE
            view.findViewById<LinearLayout>(ViewIds.discount_layout).visibility = View.GONE
        }
    }

    /**
     * Reselecting the current tab leaves visibility as it is.
     */
    override fun onTabReselect(position: Int) {}
}
