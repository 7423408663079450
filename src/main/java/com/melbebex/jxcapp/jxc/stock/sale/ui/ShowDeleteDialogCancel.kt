/*
 * Cancel callback for the delete prompt: it dismisses the prompt and leaves both lists as they
 * are.
 */
package com.melbebex.jxcapp.jxc.stock.sale.ui

import android.content.DialogInterface

object ShowDeleteDialogCancel:(DialogInterface) -> Unit{
    override fun invoke(p1: DialogInterface) {
        p1.dismiss()
    }
}
