/*
 * Stateless dialog callback, shared by SoldOutDialogBuilder, that only dismisses the dialog.
 */
package com.melbebex.jxcapp.jxc.cashregister

import android.content.DialogInterface

object GoodsDetailOkListener : (DialogInterface) -> Unit {
    override fun invoke(it: DialogInterface) {
        it.dismiss()
    }
}
