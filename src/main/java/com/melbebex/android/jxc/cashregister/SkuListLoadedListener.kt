/*
 * Called with the loaded SKUs for one goods item. A null list is ignored; otherwise sku_recycler
 * gets a fresh MultiPropSkuAdapter over that list.
 */
package com.melbebex.android.jxc.cashregister

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.melbebex.android.jxc.R
import com.melbebex.android.jxc.bean.goods.CommonGoodsDetail
import com.melbebex.android.jxc.bean.goods.CommonGoodsSku
import com.melbebex.android.jxc.cashregister.adapter.MultiPropSkuAdapter

internal class SkuListLoadedListener(
    private val view: View,
    private val fragment: CashRegisterFragment,
    private val detail: CommonGoodsDetail
) : (List<CommonGoodsSku?>?) -> Unit {

    override fun invoke(skus: List<CommonGoodsSku?>?) {
        if (skus != null) {
            val rvSku = view.findViewById<RecyclerView>(R.id.sku_recycler)
            // The cast passes the same list object, not a copy, and SalesNumChangedListener makes
            // each quantity change redraw prop_grid_recycler and refresh the item's count text.
            rvSku.adapter = MultiPropSkuAdapter(
                view.context,
                skus as MutableList<CommonGoodsSku?>,
                SalesNumChangedListener(view, fragment, detail)
            )
        }
    }
}
