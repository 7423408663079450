/*
 * Fills an Anko alert builder with the clear-data confirmation: a tips title, a fixed warning
 * message and two buttons. Confirm runs ClearDataConfirm on the fragment; cancel runs the shared
 * DismissClick.
 */
package com.melbebex.android.jxc.cashregister

import android.content.DialogInterface
import androidx.fragment.app.FragmentActivity
import com.melbebex.android.jxc.R
import org.jetbrains.anko.AlertBuilder

/**
 * 清空数据弹窗
 */
class ClearDataAlert(
    private val activity: FragmentActivity,private val fragment: CashRegisterFragment
) : (AlertBuilder<DialogInterface>) -> Unit {
    override fun invoke(builder: AlertBuilder<DialogInterface>) {
        builder.title = activity.getString(R.string.tips)
        builder.message = "清空后不可恢复，是否确认清空？"
        // Not cancelable, so the back key and outside taps do nothing; one of the two buttons must
        // be chosen.
        builder.isCancelable = false
        builder.positiveButton(activity.getString(R.string.define), ClearDataConfirm(fragment))
        builder.negativeButton(activity.getString(R.string.cancel), DismissClick)
    }
}
