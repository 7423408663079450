/*
 * Click handler that dismisses the AlertDialog it was built with; the clicked view is ignored.
 */
package com.melbebex.android.jxc.stock.sale.ui

import android.view.View

internal class NoGoodsDialogDismiss(private val alertDialog: androidx.appcompat.app.AlertDialog) :
    (View) -> Unit {

    override fun invoke(view: View) {
        alertDialog.dismiss()
    }
}
