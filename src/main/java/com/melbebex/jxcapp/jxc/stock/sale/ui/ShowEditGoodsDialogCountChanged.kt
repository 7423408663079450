/*
 * Count callback that writes "需退货：" (to return) plus the number into count_pop_text; for example,
 * 2 shows 需退货：2.
 */
package com.melbebex.jxcapp.jxc.stock.sale.ui

import android.view.View
import android.widget.TextView
import app.client.core.ViewIds

class ShowEditGoodsDialogCountChanged(private var dialogView: View):(Int)->Unit{
    override fun invoke(p1: Int) {
        dialogView.findViewById<TextView>(ViewIds.count_pop_text).text = "需退货："+p1
    }
}
