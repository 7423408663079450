/*
 * Click handler that only forwards the click to the dialog adapter's increaseAll; the view is
 * unused.
 */
package com.melbebex.android.jxc.stock.sale.ui

import android.view.View

internal class EditGoodsDialogIncrease(
    private val adapter: com.melbebex.android.jxc.stock.sale.adapter.PurchaseDialogAdapter
) : (View) -> Unit {

    override fun invoke(view: View) {
        adapter.increaseAll()
    }
}
