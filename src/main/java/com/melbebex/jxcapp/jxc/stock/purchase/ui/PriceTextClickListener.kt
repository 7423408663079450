/*
 * On a click, asks the activity to open its price dialog for an order line. It passes the detail
 * first and null in the goods slot, along with the row's price_text view found inside thisApply.
 */
package com.melbebex.jxcapp.jxc.stock.purchase.ui

import android.view.View
import android.widget.TextView

import com.melbebex.android.jxc.R
import com.melbebex.jxcapp.jxc.bean.purchase.order.PurchaseOrderDetail

class PriceTextClickListener(
    val thisApply: View,
    val activity: PurchaseReturnActivity,
    val detail: PurchaseOrderDetail
) : Function1<View, Unit> {
    override fun invoke(p1: View) {
        activity.run {
            showModifyPriceDialogFor(detail, null, thisApply.findViewById<TextView>(R.id.price_text))
        }
    }
}
