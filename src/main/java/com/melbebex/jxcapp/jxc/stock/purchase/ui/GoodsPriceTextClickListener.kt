/*
 * On a click, asks the activity to open its price dialog for a goods item. It passes null in the
 * order-detail slot, along with the row's price_text view found inside thisApply.
 */
package com.melbebex.jxcapp.jxc.stock.purchase.ui

import android.view.View
import android.widget.TextView

import com.melbebex.android.jxc.R
import com.melbebex.jxcapp.jxc.bean.goods.CommonGoodsDetail

class GoodsPriceTextClickListener(
    val thisApply: View,
    val activity: PurchaseReturnActivity,
    val detail: CommonGoodsDetail
) : Function1<View, Unit> {
    override fun invoke(p1: View) {
        activity.run {
            showModifyPriceDialogFor(null, detail, thisApply.findViewById<TextView>(R.id.price_text))
        }
    }
}
