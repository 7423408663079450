/*
 * No-argument callback that looks up count_pop_text in thisApply on each call and passes it,
 * together with detail, to the fragment's `access$updateSalesCount`. The view is found again each
 * time rather than held.
 */
package com.melbebex.jxcapp.jxc.cashregister

import android.app.Dialog
import android.view.View
import android.widget.TextView
import com.melbebex.jxcapp.jxc.bean.goods.CommonGoodsDetail
import app.res.ids.ViewIds
import kotlin.jvm.internal.Ref

class SalesCountUpdater(
    private val thisApply: View,
    private val adapter: Ref.ObjectRef<*>,
    private val fragment: CashRegisterFragment,
    private val data: List<*>,
    private val detail: CommonGoodsDetail,
    private val dialog: Dialog
) : () -> Unit {
    override fun invoke() {
        fragment.`access$updateSalesCount`(thisApply.findViewById<TextView>(ViewIds.count_pop_text), detail)
    }
}
