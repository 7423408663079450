/*
 * Confirm action that deletes one row.
 */
package com.melbebex.android.jxc.cashregister

import android.content.DialogInterface

/**
 * 删除确认
 */
class DeleteConfirm(
    private val fragment: CashRegisterFragment,
    private val position: Int
) : (DialogInterface) -> Unit {
    override fun invoke(dialog: DialogInterface) {
        dialog.dismiss()
        // Removes the item at the position given at construction, then recomputes the totals so
        // they match the shorter list.
        fragment.mAdapter.removeItem(position)
        fragment.updateTotals()
    }
}
