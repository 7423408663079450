/*
 * Count-change callback for order returns that rewrites the return-quantity label, so a count of 5
 * shows as 退货数：5.
 */
package com.melbebex.android.jxc.stock.purchase.ui

import android.view.View
import android.widget.TextView
import res.ViewIds

class OrderReturnNumChanged(private val view: View) : (Int) -> Unit {
    override fun invoke(count: Int) {
        view.findViewById<TextView>(ViewIds.returnNumText).text = "退货数：$count"
    }
}
