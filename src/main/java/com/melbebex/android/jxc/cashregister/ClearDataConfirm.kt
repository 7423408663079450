/*
 * Positive-button action for the clear-data confirmation.
 */
package com.melbebex.android.jxc.cashregister

import android.content.DialogInterface

/**
 * 清空数据确定点击事件
 */
class ClearDataConfirm(
    private val fragment: CashRegisterFragment
): (DialogInterface) -> Unit {
    override fun invoke(dialog: DialogInterface) {
        // Resets the register before the dialog closes.
        fragment.resetCashRegister()
        dialog.dismiss()
    }
}
