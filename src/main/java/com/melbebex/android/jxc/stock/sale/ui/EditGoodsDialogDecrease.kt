/*
 * Click handler that only forwards the click to the dialog adapter's decreaseAll; the view is
 * unused.
 */
package com.melbebex.android.jxc.stock.sale.ui

import android.view.View

internal class EditGoodsDialogDecrease(
    private val adapter: com.melbebex.android.jxc.stock.sale.adapter.PurchaseDialogAdapter
) : (View) -> Unit {

    override fun invoke(view: View) {
        adapter.decreaseAll()
    }
}
