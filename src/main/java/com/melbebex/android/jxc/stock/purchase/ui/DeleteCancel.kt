/*
 * Dialog button callback that only dismisses the dialog it receives and changes no data.
 */
package com.melbebex.android.jxc.stock.purchase.ui

import android.content.DialogInterface

internal object DeleteCancel : (DialogInterface) -> Unit {
    override fun invoke(dialog: DialogInterface) {
        dialog.dismiss()
    }
}
