/*
 * Click handler tied to one AlertDialog; a click on the view only dismisses that dialog and
 * changes no other state.
 */
package com.melbebex.jxcapp.jxc.cashregister

import android.view.View
import androidx.appcompat.app.AlertDialog

class DismissStockLockOnClick(private val dialog: AlertDialog) : (View) -> Unit {
    override fun invoke(it: View) {
        dialog.dismiss()
    }
}
