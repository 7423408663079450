/*
 * Like the return-count label callback, but with a different fixed prefix, writing the count into
 * returnCountText under the held view.
 */
package com.melbebex.android.jxc.stock.sale.ui

import android.view.View
import android.widget.TextView
import res.ViewIds

/**
 * @description 新增商品 退货 退货数量 显示
 */
internal class EditGoodsCountLabel(private val view: View) : (Int) -> Unit {

    override fun invoke(count: Int) {
        view.findViewById<TextView>(ViewIds.returnCountText).text =
            "需退货：$count"
    }
}
