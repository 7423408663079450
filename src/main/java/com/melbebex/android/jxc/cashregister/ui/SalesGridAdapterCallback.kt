/*
 * Serves as the callback that receives an optional SKU list. A non-null list becomes the data of a
 * MultiPropSkuAdapter, which is set on the view's rv_sku RecyclerView together with a
 * GridRefreshAction built from the same view, activity and goods detail.
 */
package com.melbebex.android.jxc.cashregister.ui

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.melbebex.android.jxc.bean.goods.CommonGoodsDetail
import com.melbebex.android.jxc.bean.goods.CommonGoodsSku
import com.melbebex.android.jxc.cashregister.adapter.MultiPropSkuAdapter
import res.ViewIds

internal class SalesGridAdapterCallback(

    private val view: View,
    private val activity: CashRegisterSelectGoodsActivity,
    private val detail: CommonGoodsDetail

    ) :
    Function1<List<CommonGoodsSku>?, Unit> {
    override fun invoke(skuList: List<CommonGoodsSku>?) {
        // A null list leaves the RecyclerView's current adapter in place.
        skuList?.let { skus ->
            view.findViewById<RecyclerView>(ViewIds.rv_sku).adapter = MultiPropSkuAdapter(
                activity,
                skus as MutableList<CommonGoodsSku?>,
                GridRefreshAction(view, activity, detail)
            )
        }
    }

}
