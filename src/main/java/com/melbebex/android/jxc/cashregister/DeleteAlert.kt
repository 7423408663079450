/*
 * Fills an Anko alert builder that asks whether to delete one adapter row. The position is fixed
 * when this object is built and passed to DeleteConfirm, so it must still name the same row when
 * confirm is pressed.
 */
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
    override fun invoke(builder: AlertBuilder<DialogInterface>) {
        builder.title = context.getString(R.string.tips)
        builder.message = ""
        // Only the two buttons can close this dialog.
        builder.isCancelable = false
        builder.positiveButton(context.getString(R.string.define), DeleteConfirm(fragment, position))
        builder.negativeButton(context.getString(R.string.cancel), DeleteCancelClick)
    }

}
