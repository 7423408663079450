/*
 * View click handler that only closes the stock-locked dialog it was given at construction.
 */
package com.melbebex.android.jxc.cashregister

import android.view.View
import androidx.appcompat.app.AlertDialog

/**
 * 库存已锁定关闭按钮点击事件
 */
class StockLockDismissClick(
    private val dialog: AlertDialog
) : (View) -> Unit {
    override fun invoke(view: View) {
        dialog.dismiss()
    }
}
