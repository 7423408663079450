/*
 * Dismisses the held alert dialog when the view this listener is set on is clicked.
 */
package com.melbebex.jxcapp.jxc.stock.purchase.ui

import android.view.View

import androidx.appcompat.app.AlertDialog

class NoGoodsDismissListener(
    val alertDialog: AlertDialog
) : Function1<View, Unit> {
    override fun invoke(p1: View) {
        alertDialog.dismiss()
    }

}
