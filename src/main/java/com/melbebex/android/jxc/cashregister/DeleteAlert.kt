package com.melbebex.android.jxc.cashregister

import android.content.Context
import android.content.DialogInterface
import com.melbebex.android.jxc.R
import org.jetbrains.anko.AlertBuilder

/**
 * 删除弹窗
 */
class DeleteAlert(
    private val context: Context,
    private val fragment: CashRegisterFragment,
    private val position: Int
) : (AlertBuilder<DialogInterface>) -> Unit {
    override fun invoke(p1: AlertBuilder<DialogInterface>) {
        p1.title = context.getString(R.string.tips)
        p1.message = ""
        p1.isCancelable = false
        p1.positiveButton(context.getString(R.string.define), DeleteConfirm(fragment, position))
        p1.negativeButton(context.getString(R.string.cancel), DeleteCancelClick)
    }

}
