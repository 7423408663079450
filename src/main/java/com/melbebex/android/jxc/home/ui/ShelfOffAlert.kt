/*
 * Sets up an Anko alert to confirm taking one goods item off the shelf: confirming dismisses it
 * and calls requestShelf with 0, the code and its list position.
 */
package com.melbebex.android.jxc.home.ui

import android.content.DialogInterface
import org.jetbrains.anko.AlertBuilder

class ShelfOffAlert(val goodsCode: String?, val activity: GoodsHomeActivity, val position: Int) : (AlertBuilder<out DialogInterface>) -> Unit {

    override fun invoke(it: AlertBuilder<out DialogInterface>) {

        it.title = "提示"
        it.message = "是否确认下架此商品？"
        it.positiveButton("确定") { dialog: DialogInterface ->
            dialog.dismiss()
            // A null code only dismisses the dialog.
            goodsCode?.let { code ->
                activity.requestShelf(0, code, position)
            }
        }
        it.negativeButton("取消") { dialog: DialogInterface -> dialog.dismiss() }
    }
}
