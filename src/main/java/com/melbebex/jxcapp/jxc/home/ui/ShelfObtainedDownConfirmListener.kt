/*
 * Confirm action for the take-off-shelf prompt: it closes the dialog, then calls the activity's
 * updateShelfAction with action 0, the goods code and the list position.
 */
package com.melbebex.jxcapp.jxc.home.ui

import android.content.DialogInterface

/**
 * 商品上下架接口处理事件
 */
class ShelfObtainedDownConfirmListener(private val dialog: ShelfObtainedDownDialog) : Function1<DialogInterface, Unit> {
    override fun invoke(dialogInterface: DialogInterface) {
        dialogInterface.dismiss()
        // With a null goodsCode, only the dismissal happens.
        dialog.goodsCode?.let { dialog.activity.updateShelfAction(0, it, dialog.position) }
    }
}
