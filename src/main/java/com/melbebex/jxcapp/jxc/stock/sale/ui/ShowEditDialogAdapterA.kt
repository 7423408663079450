/*
 * Click handler that calls minus() on the SalesReturnOrderSkuAdapter it was built with; the
 * clicked view is ignored.
 */
package com.melbebex.jxcapp.jxc.stock.sale.ui

import android.view.View
import app.client.core.feature.stock.sale.adapter.SalesReturnOrderSkuAdapter

class ShowEditDialogAdapterA(private var adapter: SalesReturnOrderSkuAdapter):(View)-> Unit {

    override fun invoke(p1: View) {
        adapter.minus()
    }
}
