/*
 * Click handler that passes detail and the price_text view, looked up in thisApply at click time,
 * to the fragment's `access$showModifyPrice`.
 */
package com.melbebex.jxcapp.jxc.cashregister

import android.view.View
import android.widget.TextView
import com.melbebex.jxcapp.jxc.bean.goods.CommonGoodsDetail
import app.res.ids.ViewIds

class ModifyPriceClickListener(
    private val thisApply: View,
    private val fragment: CashRegisterFragment,
    private val detail: CommonGoodsDetail
) : (View) -> Unit {
    override fun invoke(it: View) {
        fragment.`access$showModifyPrice`(detail, thisApply.findViewById<TextView>(ViewIds.price_text))
    }
}
