/*
 * Click handler that closes the AlertDialog passed to its constructor and does nothing else.
 */
package com.melbebex.android.jxc.stock.purchase.ui

import android.view.View
import androidx.appcompat.app.AlertDialog

class NoGoodsDismiss(private val alertDialog: AlertDialog) : (View) -> Unit {
    override fun invoke(view: View) {
        alertDialog.dismiss()
    }
}
