/*
 * Click handler whose only action is to call increaseNum on the order SKU adapter it was built
 * with.
 */
package com.melbebex.android.jxc.stock.purchase.ui

import android.view.View
import com.melbebex.android.jxc.stock.purchase.adapter.PurchaseReturnSkuAdapter

class OrderIncreaseClick(private val adapter: PurchaseReturnSkuAdapter) : (View) -> Unit {
    override fun invoke(view: View) {
        adapter.increaseNum()
    }
}
