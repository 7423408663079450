/*
 * Sets up an Anko alert to confirm deleting the selected goods: confirming dismisses it and sends
 * the joined codes, minus their last character, to the presenter's deleteGoods, while cancelling
 * only dismisses it.
 */
package com.melbebex.android.jxc.home.ui

import android.content.DialogInterface
import kotlin.jvm.internal.Ref
import org.jetbrains.anko.AlertBuilder

class DeleteGoodsAlert(val goodsCodes: Ref.ObjectRef<String>, val activity: GoodsHomeActivity) : (AlertBuilder<out DialogInterface>) -> Unit {


    override fun invoke(it: AlertBuilder<out DialogInterface>) {

        it.title = "提示"
        it.message = "是否确认删除选中的商品？"
        it.positiveButton("确定") { dialog: DialogInterface ->
            dialog.dismiss()
            val params = mutableMapOf<String, Any>()
            // Drop the trailing separator from the joined goods codes
            params["goodsCodes"] = goodsCodes.element.subSequence(0, goodsCodes.element.length - 1).toString()
            // No request is made while presenter is null.
            activity.presenter?.deleteGoods(params)

        }
        it.negativeButton("取消") { dialog: DialogInterface -> dialog.dismiss() }
    }
}
