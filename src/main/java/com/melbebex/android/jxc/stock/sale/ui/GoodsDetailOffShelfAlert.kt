/*
 * Fills an Anko alert builder with a fixed title, a fixed message and one confirm button that
 * dismisses. Cancel is disabled, so that button is the only way to close the alert.
 */
package com.melbebex.android.jxc.stock.sale.ui

import android.content.DialogInterface
import org.jetbrains.anko.AlertBuilder

internal object GoodsDetailOffShelfAlert : (AlertBuilder<out DialogInterface>) -> Unit {
    override fun invoke(alert: AlertBuilder<out DialogInterface>) {
        alert.apply {
            title = "提示"
            message = "该商品已经下架"
            isCancelable = false
            positiveButton("确定", GoodsDetailOffShelfAlertDismiss)
        }
    }
}
