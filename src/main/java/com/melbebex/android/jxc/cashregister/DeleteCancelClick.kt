/*
 * Stateless singleton for the delete dialog's cancel button; it closes the dialog and removes
 * nothing.
 */
package com.melbebex.android.jxc.cashregister

import android.content.DialogInterface

/**
 * 删除取消按钮点击事件
 */
object DeleteCancelClick : (DialogInterface) -> Unit {

    override fun invoke(dialog: DialogInterface) {
        dialog.dismiss()
    }

}
