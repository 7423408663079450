package com.melbebex.android.jxc.cashregister

import android.content.DialogInterface

/**
 * 关闭弹窗点击事件
 */
object DismissClick : (DialogInterface) -> Unit {
    override fun invoke(dialog: DialogInterface) {
        dialog.dismiss()
    }
}
