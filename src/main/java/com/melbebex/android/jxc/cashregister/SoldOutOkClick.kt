package com.melbebex.android.jxc.cashregister

import android.content.DialogInterface

object SoldOutOkClick : (DialogInterface) -> Unit {
    override fun invoke(p1: DialogInterface) {
        p1.dismiss()
    }
}
