/*
 * Cancel action for the delete-goods prompt: it closes the dialog and deletes nothing.
 */
package com.melbebex.jxcapp.jxc.home.ui

import android.content.DialogInterface

/**
 * 删除商品取消
 */
object DeleteGoodsCancelListener : Function1<DialogInterface, Unit> {
    override fun invoke(dialogInterface: DialogInterface) {
        dialogInterface.dismiss()
    }

}
