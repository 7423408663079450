/*
 * Click handler that dismisses the AlertDialog it was built with, ignoring the clicked view.
 */
package com.melbebex.android.jxc.cashregister.ui

import android.view.View
import androidx.appcompat.app.AlertDialog

class DismissDialogClickListener(private val dialog: AlertDialog) :
    (View) -> Unit {
    override fun invoke(view: View) {
        dialog.dismiss()
    }
}
