/*
 * Count-change callback that rewrites the return-quantity label inside the given view, so a count
 * of 3 shows as 退货数：3.
 */
package com.melbebex.android.jxc.stock.purchase.ui

import android.view.View
import android.widget.TextView
import res.ViewIds

class GoodsReturnNumChanged(private val view: View) : (Int) -> Unit {
    override fun invoke(count: Int) {
        view.findViewById<TextView>(ViewIds.returnNumText).text = "退货数：$count"
    }
}
