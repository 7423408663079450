/*
 * Click handler that calls dismiss() on the c_2 instance given at construction; the clicked view
 * is ignored.
 */
package com.melbebex.jxcapp.jxc.stock.sale.ui

import android.view.View
import c.b.k.c_2

class ShowNoGoodsDialogClose(private var alertDialog: c_2):(View)->Unit {

    override fun invoke(p1: View) {
        alertDialog.dismiss()
    }
}
