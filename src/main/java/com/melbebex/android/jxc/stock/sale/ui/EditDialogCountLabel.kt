/*
 * Callback that writes the given count, after a fixed label prefix, into the returnCountText view
 * found under the held view.
 */
package com.melbebex.android.jxc.stock.sale.ui

import android.view.View
import android.widget.TextView
import res.ViewIds

/**
 * @description 退货数量 显示
 */
internal class EditDialogCountLabel(private val view: View) : (Int) -> Unit {

    override fun invoke(count: Int) {
        view.findViewById<TextView>(ViewIds.returnCountText).text =
            "退货数：$count"
    }
}
