/*
 * Fills an Anko alert asking whether to put one goods item on the shelf; its fields carry the
 * activity, goods code and row position to the confirm listener.
 */
package com.melbebex.jxcapp.jxc.home.ui

import android.content.DialogInterface
import org.jetbrains.anko.AlertBuilder

/**
 * 商品未上架上下架弹出框
 */
class ShelfObtainedUpDialog(val activity: GoodsHomeActivity, val goodsCode: String?, val position: Int) : Function1<AlertBuilder<DialogInterface>, Unit> {
    override fun invoke(builder: AlertBuilder<DialogInterface>) {
        builder.title = "提示"
        builder.message = "是否确认上架商品"
        // Passing this builder lets the listener read goodsCode and position when 确定 is tapped.
        builder.positiveButton("确定", ShelfObtainedUpConfirmListener(this))
        builder.negativeButton("取消", ShelfObtainedUpDismissListener)
    }
}
