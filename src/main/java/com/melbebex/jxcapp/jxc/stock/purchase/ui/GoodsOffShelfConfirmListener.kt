/*
 * Dismisses the off-shelf notice when its only button is pressed.
 */
package com.melbebex.jxcapp.jxc.stock.purchase.ui

import android.content.DialogInterface

object GoodsOffShelfConfirmListener : Function1<DialogInterface, Unit> {
    override fun invoke(dialog: DialogInterface) {
        dialog.dismiss()
    }

}
