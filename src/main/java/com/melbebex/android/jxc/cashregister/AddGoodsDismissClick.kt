/*
 * View click handler that only closes the dialog it was built with.
 */
package com.melbebex.android.jxc.cashregister

import android.view.View
import androidx.appcompat.app.AlertDialog

/**
 * 关闭弹窗
 */
class AddGoodsDismissClick(private val alertDialog: AlertDialog) : (View) -> Unit {
    override fun invoke(view: View) {
        alertDialog.dismiss()
    }
}
