package com.melbebex.android.jxc.cashregister

import android.content.DialogInterface

/**
 * 关闭弹窗点击事件
 */
object DismissClick : (DialogInterface) -> Unit {
    override fun invoke(p1: DialogInterface) {
        p1.dismiss()
    }
}
