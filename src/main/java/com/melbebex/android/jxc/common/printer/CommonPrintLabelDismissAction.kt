/*
 * When invoked, closes the dialog if it is still showing; the Context passed in is not used.
 */
package com.melbebex.android.jxc.common.printer

import android.content.Context
import androidx.appcompat.app.AlertDialog

internal class CommonPrintLabelDismissAction(private val dialog: AlertDialog) : (Context) -> Unit {
    override fun invoke(runOnUiThread: Context) {
        if (dialog.isShowing) {
            dialog.dismiss()
        }
    }
}
