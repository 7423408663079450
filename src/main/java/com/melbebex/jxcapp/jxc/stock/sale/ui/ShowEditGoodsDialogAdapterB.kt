/*
 * Click handler that calls add() on the SalesReturnGoodsSkuAdapter it was built with; the clicked
 * view is ignored.
 */
package com.melbebex.jxcapp.jxc.stock.sale.ui

import android.view.View
import app.client.core.feature.stock.sale.adapter.SalesReturnGoodsSkuAdapter

class ShowEditGoodsDialogAdapterB(private var adapter: SalesReturnGoodsSkuAdapter):(View)-> Unit {
    override fun invoke(p1: View) {
        adapter.add()
    }
}
