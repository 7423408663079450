/*
 * Builds an alert saying the item is off the shelf. Because it cannot be cancelled, its single
 * button is the only way to close it.
 */
package com.melbebex.jxcapp.jxc.stock.purchase.ui

import android.content.DialogInterface

import org.jetbrains.anko.AlertBuilder

object GoodsOffShelfDialogAction : Function1<AlertBuilder<out DialogInterface>, Unit> {
    override fun invoke(p1: AlertBuilder<out DialogInterface>) {
        p1.apply {
            title = "提示"
            message = "该商品已经下架"
            isCancelable = false
            negativeButton("确定", GoodsOffShelfConfirmListener)
        }
    }
}
