/*
 * Click handler whose only action is to call increaseNum on the goods SKU adapter it was built
 * with.
 */
package com.melbebex.android.jxc.stock.purchase.ui

import android.view.View
import com.melbebex.android.jxc.stock.purchase.adapter.PurchaseStockSkuAdapter

class GoodsIncreaseClick(private val adapter: PurchaseStockSkuAdapter) : (View) -> Unit {
    override fun invoke(view: View) {
        adapter.increaseNum()
    }
}
