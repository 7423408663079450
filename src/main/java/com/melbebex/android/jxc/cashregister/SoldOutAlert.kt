/*
 * Builds a non-cancelable alert telling the user the item is off the shelf; its single negative
 * button runs SoldOutOkClick.
 */
package com.melbebex.android.jxc.cashregister

import android.content.DialogInterface
import org.jetbrains.anko.AlertBuilder

object SoldOutAlert : (AlertBuilder<DialogInterface>) -> Unit {
    override fun invoke(builder: AlertBuilder<DialogInterface>) {
        builder.title = ""
        builder.message = "该商品已经下架"
        builder.isCancelable = false
        builder.negativeButton("", SoldOutOkClick)
    }
}
