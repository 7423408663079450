/*
 * Confirm action for removing one row from the return screen. It dismisses the dialog first, then
 * removes the row at the stored position from the list that the current tab shows.
 */
package com.melbebex.android.jxc.stock.purchase.ui

import android.content.DialogInterface
import android.widget.TextView
import com.flyco.tablayout.SegmentTabLayout
import res.ViewIds

class DeleteItemConfirm(
    private val activity: PurchaseReturnActivity,
    private val position: Int
) : (DialogInterface) -> Unit {
    override fun invoke(dialog: DialogInterface) {
        dialog.dismiss()
        // Tab 0 is the order-based list, and any other tab index goes to the goods list.
        when (activity.findViewById<SegmentTabLayout>(ViewIds.tabLayout).currentTab) {
            0 -> {
                activity.mPurchaseReturnAdapter.removeItem(position)
                // When the last order row is removed, the selected-order label is cleared.
                if (activity.mPurchaseReturnAdapter.getDetails().size == 0) {
                    activity.findViewById<TextView>(ViewIds.selectedOrderText).text = ""
                }
            }
            else -> activity.mPurchaseGoodsReturnAdapter.removeItem(position)
        }
    }
}
