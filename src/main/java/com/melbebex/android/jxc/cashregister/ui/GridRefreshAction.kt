/*
 * No-argument callback that redraws every row of the grid list in the given view, then lets the
 * activity refresh that view's count text for the goods detail.
 */
package com.melbebex.android.jxc.cashregister.ui

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.melbebex.android.jxc.bean.goods.CommonGoodsDetail
import res.ViewIds

class GridRefreshAction(
    private val view: View,
    private val activity: CashRegisterSelectGoodsActivity,
    private val detail: CommonGoodsDetail
) : () -> Unit {
    override fun invoke() {
        // The !! throws if the view has no grid list.
        view.findViewById<RecyclerView>(ViewIds.grid_recycler)!!.adapter?.notifyDataSetChanged()
        val tvStockUseId = view.findViewById<TextView>(ViewIds.count_pop_text)
        activity.updateSalesNum(tvStockUseId!!, detail)
    }
}
