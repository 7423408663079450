/*
 * Click handler whose only action is to call decreaseNum on the order SKU adapter it was built
 * with.
 */
package com.melbebex.android.jxc.stock.purchase.ui

import android.view.View
import com.melbebex.android.jxc.stock.purchase.adapter.PurchaseReturnSkuAdapter

class OrderDecreaseClick(private val adapter: PurchaseReturnSkuAdapter) : (View) -> Unit {
    override fun invoke(view: View) {
        adapter.decreaseNum()
    }
}
