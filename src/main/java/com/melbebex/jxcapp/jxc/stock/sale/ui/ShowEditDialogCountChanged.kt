/*
 * Count callback that writes "退货数：" (return quantity) plus the number into count_pop_text; for
 * example, 3 shows 退货数：3.
 */
package com.melbebex.jxcapp.jxc.stock.sale.ui

import android.view.View
import android.widget.TextView
import app.client.core.ViewIds

class ShowEditDialogCountChanged(private var dialogView:View):(Int)->Unit{
    override fun invoke(p1: Int) {
        dialogView.findViewById<TextView>(ViewIds.count_pop_text).text = "退货数："+p1
    }

}
