/*
 * Handles the confirmed delete: it closes the dialog, then removes the row at the owner's stored
 * position from whichever return list the segment tab shows. The position is captured when the
 * dialog is built, so it must still match the adapter's data when the user confirms.
 */
package com.melbebex.jxcapp.jxc.stock.purchase.ui

import android.content.DialogInterface
import android.widget.TextView

import com.flyco.tablayout.SegmentTabLayout

import com.melbebex.android.jxc.R

class DeleteConfirmListener(
    val owner: DeleteDialogAction
) : Function1<DialogInterface, Unit> {
    override fun invoke(dialog: DialogInterface) {
        dialog.dismiss()
        // Tab 0 selects the order-return list, and any other tab selects the goods-return list.
        if (owner.activity.findViewById<SegmentTabLayout>(R.id.tab_layout).currentTab == 0) {
            owner.activity.orderReturnAdapter.removeAt(owner.position)
            if (owner.activity.orderReturnAdapter.data.size == 0) {
                // Once the last order-return row is removed, the order text is cleared.
                owner.activity.findViewById<TextView>(R.id.order_text).text = ""
            }
        } else {
            owner.activity.goodsReturnAdapter.removeAt(owner.position)
        }
    }
}
