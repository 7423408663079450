/*
 * No-argument callback that has the activity recompute the sales count for this goods detail into
 * the dialog's count_pop_text view. The view is looked up anew on each call, so the callback can
 * fire repeatedly as quantities change.
 */
package com.melbebex.jxcapp.jxc.cashregister.ui

import android.app.Dialog
import android.view.View
import android.widget.TextView
import com.melbebex.jxcapp.R
import com.melbebex.jxcapp.jxc.bean.goods.CommonGoodsDetail
import com.melbebex.jxcapp.jxc.bean.goods.CommonGoodsSku
import com.melbebex.jxcapp.jxc.cashregister.adapter.CashRegisterSkuAdapter
import kotlin.jvm.internal.Ref

internal class UpdateCountTextAction(
    private val dialogView: View,
    private val adapter: Ref.ObjectRef<CashRegisterSkuAdapter?>,
    private val activity: CashRegisterSelectGoodsActivity,
    private val list: MutableList<out CommonGoodsSku>,
    private val detail: CommonGoodsDetail,
    private val dialog: Dialog
) : () -> Unit {
    override fun invoke() {
        activity.updateSalesCount(dialogView.findViewById<TextView>(R.id.count_pop_text), detail)
    }
}
