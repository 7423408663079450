/*
 * Confirm action for the delete-goods prompt: it closes the dialog, then asks the activity's
 * presenter to delete the selected goods codes.
 */
package com.melbebex.jxcapp.jxc.home.ui

import android.content.DialogInterface

/**
 * 删除商品确认
 */
class DeleteGoodsConfirmListener(private val dialog: DeleteGoodsDialogBuilder) : Function1<DialogInterface, Unit> {
    override fun invoke(dialogInterface: DialogInterface) {
        dialogInterface.dismiss()
        // Reads the shared codes string when the button is tapped and drops its final character,
        // so the string must hold at least one character; for example, a 5-character string sends
        // its first 4.
        val mapDeleteGoods = linkedMapOf<String, Any>("goodsCodes" to dialog.goodsCodes.element.subSequence(0, dialog.goodsCodes.element.length - 1).toString())
        // If presenter is null, no request is sent.
        dialog.activity.presenter?.deleteGoods(mapDeleteGoods)
    }
}
