/*
 * Dialog callback that only dismisses the dialog it receives.
 */
package com.melbebex.jxcapp.jxc.cashregister

import android.content.DialogInterface

object ClearDataCancelListener : (DialogInterface) -> Unit {
    override fun invoke(dialog: DialogInterface) {
        dialog.dismiss()
    }
}
