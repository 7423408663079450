/*
 * Fills in the a_2 receiver for a delete prompt asking "是否确认删除？" (confirm deletion?). One button
 * is bound to a ShowDeleteDialogConfirm, and the other only dismisses through
 * ShowDeleteDialogCancel.
 */
package com.melbebex.jxcapp.jxc.stock.sale.ui

import android.content.DialogInterface
import com.melbebex.android.jxc.R
import l.b.a.a_2

/**
 * Holds the activity and the row position; ShowDeleteDialogConfirm reads both back through this
 * object when it runs.
 */
class ShowDeleteDialogBuilder(val activity: SalesReturnActivity, val position: Int) : (a_2<out DialogInterface>) -> Unit {
    override fun invoke(builder: a_2<out DialogInterface>) {
        builder.apply {
            setTitle(activity.getString(R.string.tips))
            a("是否确认删除？")
            b(activity.getString(R.string.define), ShowDeleteDialogConfirm(this@ShowDeleteDialogBuilder))
            a(activity.getString(R.string.cancel), ShowDeleteDialogCancel)
        }
    }
}
