/*
 * Click handler that only forwards the click to the adapter's increaseAll; the clicked view is not
 * used.
 */
package com.melbebex.android.jxc.stock.sale.ui

import android.view.View
import com.melbebex.android.jxc.stock.sale.adapter.PurchaseReturnAdapter

internal class EditDialogIncrease(private val adapter: PurchaseReturnAdapter) : (View) -> Unit {

    override fun invoke(view: View) {
        adapter.increaseAll()
    }
}
