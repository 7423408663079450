/*
 * Switches the price dialog's inputs when a segment tab is selected. Position 0 shows the discount
 * layout and hides the sale-price field; any other position does the reverse.
 */
package com.melbebex.android.jxc.cashregister

import android.view.View
import android.widget.LinearLayout
import com.melbebex.jxc.library.view.EditTextField
import com.flyco.tablayout.listener.OnTabSelectListener
import res.ViewIds

/**
 * 价格模式标签切换监听器
 */
class PriceModeTabListener(private val view: View) : OnTabSelectListener {
    override fun onTabSelect(position: Int) {
        if (position == 0) {
            view.findViewById<EditTextField>(ViewIds.salePriceEdit).visibility = View.GONE
            view.findViewById<LinearLayout>(ViewIds.discountLayout).visibility = View.VISIBLE
        } else {
            view.findViewById<EditTextField>(ViewIds.salePriceEdit).visibility = View.VISIBLE
            view.findViewById<LinearLayout>(ViewIds.discountLayout).visibility = View.GONE
        }
    }

    /**
     * Reselecting the current tab needs no change.
     */
    override fun onTabReselect(position: Int) {}
}
