/*
 * Fills an Anko alert with the delete-goods prompt, wiring 确定 to a listener that sends the
 * deletion request and 取消 to one that only dismisses.
 */
package com.melbebex.jxcapp.jxc.home.ui

import android.content.DialogInterface
import kotlin.jvm.internal.Ref
import org.jetbrains.anko.AlertBuilder

/**
 * 删除商品弹出框
 */
class DeleteGoodsDialogBuilder(val activity: GoodsHomeActivity, val goodsCodes: Ref.ObjectRef<String>) : Function1<AlertBuilder<DialogInterface>, Unit> {
    override fun invoke(builder: AlertBuilder<DialogInterface>) {
        builder.title = "提示"
        builder.message = "是否确认删除选中的商品？"
        // The confirm listener keeps this builder to reach the activity and the shared goodsCodes
        // reference, whose value is read only when 确定 is tapped.
        builder.positiveButton("确定", DeleteGoodsConfirmListener(this))
        builder.negativeButton("取消", DeleteGoodsCancelListener)
    }
}
