/*
 * Cancel action for the take-off-shelf prompt: it closes the dialog without changing the item.
 */
package com.melbebex.jxcapp.jxc.home.ui

import android.content.DialogInterface

/**
 * 商品上下架取消
 */
object ShelfObtainedDownDismissListener : Function1<DialogInterface, Unit> {
    override fun invoke(dialogInterface: DialogInterface) {
        dialogInterface.dismiss()
    }
}
