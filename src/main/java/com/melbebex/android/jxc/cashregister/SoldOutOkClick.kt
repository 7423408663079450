/*
 * Stateless handler for the sold-out alert's button; it only closes the dialog.
 */
package com.melbebex.android.jxc.cashregister

import android.content.DialogInterface

object SoldOutOkClick : (DialogInterface) -> Unit {
    override fun invoke(dialog: DialogInterface) {
        dialog.dismiss()
    }
}
