/*
 * Click handler that closes the given alert dialog.
 */
package com.melbebex.jxcapp.jxc.cashregister.ui

import android.view.View
import androidx.appcompat.app.AlertDialog

internal class DismissDialogClick(private val dialog: AlertDialog) : (View) -> Unit {
    override fun invoke(it: View) {
        dialog.dismiss()
    }

}
