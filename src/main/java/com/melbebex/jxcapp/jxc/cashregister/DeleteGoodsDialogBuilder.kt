/*
 * Fills a dialog builder that asks for confirmation before removing one goods row, with resource
 * strings for the title and labels. The row's adapter position is captured when the builder is
 * created and passed to DeleteConfirmListener, which removes that row and then refreshes the
 * total.
 */
package com.melbebex.jxcapp.jxc.cashregister

import android.content.Context
import android.content.DialogInterface
import com.melbebex.android.jxc.R
import l.b.a.a_2

class DeleteGoodsDialogBuilder(
    private val context: Context,
    private val fragment: CashRegisterFragment,
    private val position: Int
) : (a_2<out DialogInterface>) -> Unit {
    override fun invoke(builder: a_2<out DialogInterface>) {
        builder.setTitle(context.getString(R.string.tips))
        builder.a("是否确定删除该商品？")
        builder.a(false)
        builder.b(context.getString(R.string.define), DeleteConfirmListener(fragment, position))
        builder.a(context.getString(R.string.cancel), DeleteDialogCancelListener)
    }

    /**
     * The position is fixed at construction, so it must still refer to the intended row when the
     * user confirms.
     */
    class DeleteConfirmListener(
        private val fragment: CashRegisterFragment,
        private val position: Int
    ) : (DialogInterface) -> Unit {
        override fun invoke(dialog: DialogInterface) {
            dialog.dismiss()
            fragment.`access$getAdapter`().removeItem(position)
            // This runs only after removeItem, so the recomputed total no longer includes the
            // deleted row.
            fragment.`access$updateTotal`()
        }
    }
}
