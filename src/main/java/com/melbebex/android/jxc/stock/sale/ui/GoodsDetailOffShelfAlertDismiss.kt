/*
 * Positive-button handler for the off-shelf alert; it dismisses the dialog and does nothing else.
 */
package com.melbebex.android.jxc.stock.sale.ui

import android.content.DialogInterface

internal object GoodsDetailOffShelfAlertDismiss : (DialogInterface) -> Unit {
    override fun invoke(dialog: DialogInterface) {
        dialog.dismiss()
    }
}
