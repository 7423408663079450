/*
 * Closes the delete confirmation dialog when its cancel button is pressed, without touching any
 * list.
 */
package com.melbebex.jxcapp.jxc.stock.purchase.ui

import android.content.DialogInterface

object DeleteCancelListener : Function1<DialogInterface, Unit> {
    override fun invoke(dialog: DialogInterface) {
        dialog.dismiss()
    }

}
