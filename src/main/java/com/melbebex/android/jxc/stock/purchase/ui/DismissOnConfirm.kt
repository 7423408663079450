/*
 * Positive-button callback whose only action is to dismiss its dialog; the off-shelf alert uses
 * it.
 */
package com.melbebex.android.jxc.stock.purchase.ui

import android.content.DialogInterface

internal object DismissOnConfirm : (DialogInterface) -> Unit {
    override fun invoke(dialog: DialogInterface) {
        dialog.dismiss()
    }
}
