/*
 * Dialog button handler that only dismisses the dialog and leaves every list unchanged.
 */
package com.melbebex.android.jxc.stock.sale.ui

import android.content.DialogInterface

internal object DeleteDialogDismiss : (DialogInterface) -> Unit {
    override fun invoke(dialog: DialogInterface) {
        dialog.dismiss()
    }
}
