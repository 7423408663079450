/*
 * Click handler usable as a (View) -> Unit listener; it ignores the clicked view and passes its
 * stored SupplierInfo to the adapter's purchaseNumListener.
 */
package com.melbebex.android.jxc.stock.purchase.adapter

import android.view.View
import com.melbebex.android.jxc.bean.purchase.SupplierInfo
import com.melbebex.android.jxc.stock.purchase.adapter.StubPurchaseListAdapter

class PopSupplierClick(
    private val adapter: StubPurchaseListAdapter,
    private val info: SupplierInfo,
) : (View) -> Unit {

     override fun invoke(view: View) {
        adapter.purchaseNumListener.invoke(info)
    }
}
