/*
 * Cancel callback for the delete dialog that only dismisses it and leaves the goods list
 * unchanged.
 */
package com.melbebex.jxcapp.jxc.cashregister

import android.content.DialogInterface

object DeleteDialogCancelListener : (DialogInterface) -> Unit {
    override fun invoke(dialog: DialogInterface) {
        dialog.dismiss()
    }
}
