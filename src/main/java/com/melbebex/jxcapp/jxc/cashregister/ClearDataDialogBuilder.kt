/*
 * Fills a dialog builder for clearing data, using resource strings for the title and the two
 * labels and a fixed message. It attaches two listeners: ClearDataConfirmListener, which calls the
 * fragment's `access$resetCart` before dismissing, and ClearDataCancelListener, which only
 * dismisses.
 */
package com.melbebex.jxcapp.jxc.cashregister

import android.content.DialogInterface
import androidx.fragment.app.FragmentActivity
import com.melbebex.android.jxc.R
import l.b.a.a_2

class ClearDataDialogBuilder(
    private val activity: FragmentActivity,
    private val fragment: CashRegisterFragment
) : (a_2<out DialogInterface>) -> Unit {
    override fun invoke(builder: a_2<out DialogInterface>) {
        builder.setTitle(activity.getString(R.string.tips))
        builder.a("清空后不可恢复，是否确认清空？")
        builder.a(false)
        builder.b(activity.getString(R.string.define), ClearDataConfirmListener(fragment))
        builder.a(activity.getString(R.string.cancel), ClearDataCancelListener)
    }

    /**
     * Keeps the fragment that built the dialog, so confirming acts on that same fragment.
     */
    class ClearDataConfirmListener(private val fragment: CashRegisterFragment) : (DialogInterface) -> Unit {
        override fun invoke(dialog: DialogInterface) {
            fragment.`access$resetCart`()
            dialog.dismiss()
        }
    }
}
