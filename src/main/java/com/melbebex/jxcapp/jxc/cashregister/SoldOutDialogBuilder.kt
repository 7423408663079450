/*
 * Fills a dialog builder with fixed literal strings, not resources, and passes
 * GoodsDetailOkListener, which only dismisses, as its single listener.
 */
package com.melbebex.jxcapp.jxc.cashregister

import android.content.DialogInterface
import l.b.a.a_2

object SoldOutDialogBuilder : (a_2<out DialogInterface>) -> Unit {
    override fun invoke(builder: a_2<out DialogInterface>) {
        builder.setTitle("提示")
        builder.a("该商品已经下架")
        builder.a(false)
        builder.a("确定", GoodsDetailOkListener)
    }
}
