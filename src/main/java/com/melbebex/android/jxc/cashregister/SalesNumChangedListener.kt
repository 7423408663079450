package com.melbebex.android.jxc.cashregister

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.melbebex.android.jxc.R
import com.melbebex.android.jxc.bean.goods.CommonGoodsDetail

internal class SalesNumChangedListener(
    private val view: View,
    private val fragment: CashRegisterFragment,
    private val detail: CommonGoodsDetail
) : () -> Unit {

    /**
     * Redraws the whole prop_grid_recycler list, then refreshes count_pop_text for this goods item
     * after a quantity change.
     */
    override fun invoke() {
        view.findViewById<RecyclerView>(R.id.prop_grid_recycler).adapter?.notifyDataSetChanged()
        fragment.showSelectedCount(view.findViewById<TextView>(R.id.count_pop_text), detail)
    }
}
