/*
 * Click handler tied to one AlertDialog; any click on the view dismisses that dialog and does
 * nothing else.
 */
package com.melbebex.jxcapp.jxc.cashregister

import android.view.View
import androidx.appcompat.app.AlertDialog

class DismissAddGoodsOnClick(private val alertDialog: AlertDialog) : (View) -> Unit {
    override fun invoke(it: View) {
        alertDialog.dismiss()
    }
}
