/*
 * Anko alert setup that tells the user the goods have been taken off the shelf, with a single
 * confirm button.
 */
package com.melbebex.android.jxc.stock.purchase.ui

import android.content.DialogInterface
import org.jetbrains.anko.AlertBuilder

internal object ReturnGoodsOffShelfAlert : (AlertBuilder<DialogInterface>) -> Unit {
    override fun invoke(alert: AlertBuilder<DialogInterface>) {
        alert.apply {
            title = "提示"
            message = "该商品已经下架"
            // Because the alert is not cancelable, the user can only leave it through the confirm
            // button, which dismisses it.
            isCancelable = false
            positiveButton("确定", DismissOnConfirm)
        }
    }
}
