/*
 * Button callback that dismisses the dialog it belongs to and does nothing else.
 */
package com.melbebex.jxcapp.jxc.stock.sale.ui

import android.content.DialogInterface

object GetSalesReturnGoodsDetailSuccessDialogOk : (DialogInterface) -> Unit {
    override fun invoke(p1: DialogInterface) {
        p1.dismiss()
    }
}
