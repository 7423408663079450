/*
 * Fills an Anko alert builder with a delete prompt. The confirm button removes the row at position
 * from the activity's current list, and the cancel button only dismisses the dialog.
 */
package com.melbebex.jxcapp.jxc.stock.purchase.ui

import android.content.DialogInterface

import com.melbebex.android.jxc.R

import org.jetbrains.anko.AlertBuilder

class DeleteDialogAction(
    val activity: PurchaseReturnActivity,
    val position: Int
) : Function1<AlertBuilder<out DialogInterface>, Unit> {
    override fun invoke(p1: AlertBuilder<out DialogInterface>) {
        p1.apply {
            title = activity.getString(R.string.tips)
            message = "是否确认删除？"
            // Passing this action lets the confirm listener read activity and position when the
            // button is pressed.
            positiveButton(activity.getString(R.string.define), DeleteConfirmListener(this@DeleteDialogAction))
            negativeButton(activity.getString(R.string.cancel), DeleteCancelListener)
        }
    }
}
