package com.melbebex.android.jxc.cashregister.ui

import android.view.View
import androidx.appcompat.app.AlertDialog as a_2

/**
 * Closes the price dialog without storing anything.
 */
class DismissDialogClickListener(private val dialog: a_2) :
    (View) -> Unit {
    override fun invoke(it: View) {
        dialog.dismiss()
    }
}
