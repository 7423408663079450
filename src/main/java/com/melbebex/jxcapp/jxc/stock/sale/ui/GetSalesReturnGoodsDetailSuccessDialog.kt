/*
 * Fills in the a_2 receiver for a notice: the title "提示" (notice), text saying the product has
 * been taken off the shelf, a false flag, and a "确定" (OK) button handled by
 * GetSalesReturnGoodsDetailSuccessDialogOk.
 */
package com.melbebex.jxcapp.jxc.stock.sale.ui

import android.content.DialogInterface
import l.b.a.a_2

object GetSalesReturnGoodsDetailSuccessDialog : (a_2<out DialogInterface>) -> Unit {
    override fun invoke(builder: a_2<out DialogInterface>) {
        builder.apply {
            setTitle("提示")
            a("该商品已经下架")
            a(false)
            a("确定", GetSalesReturnGoodsDetailSuccessDialogOk)
        }
    }
}
