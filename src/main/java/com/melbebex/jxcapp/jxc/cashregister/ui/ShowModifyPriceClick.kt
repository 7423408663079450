/*
 * Click handler that passes the goods detail and the dialog's price_text view to the activity's
 * showModifyPrice. The view is looked up at click time.
 */
package com.melbebex.jxcapp.jxc.cashregister.ui

import android.view.View
import android.widget.TextView
import com.melbebex.jxcapp.R
import com.melbebex.jxcapp.jxc.bean.goods.CommonGoodsDetail

internal class ShowModifyPriceClick(
    private val dialogView: View,
    private val activity: CashRegisterSelectGoodsActivity,
    private val detail: CommonGoodsDetail
) : (View) -> Unit {
    override fun invoke(it: View) {
        activity.showModifyPrice(detail, dialogView.findViewById<TextView>(R.id.price_text))
    }
}
