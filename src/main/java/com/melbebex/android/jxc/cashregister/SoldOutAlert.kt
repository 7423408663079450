package com.melbebex.android.jxc.cashregister

import android.content.DialogInterface
import org.jetbrains.anko.AlertBuilder

object SoldOutAlert : (AlertBuilder<DialogInterface>) -> Unit {
    override fun invoke(p1: AlertBuilder<DialogInterface>) {
        p1.title = ""
        p1.message = "该商品已经下架"
        p1.isCancelable = false
        p1.negativeButton("", SoldOutOkClick)
    }
}
