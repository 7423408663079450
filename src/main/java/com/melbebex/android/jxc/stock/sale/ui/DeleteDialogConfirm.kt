/*
 * Confirm handler for deleting one return row: it closes the dialog first, then removes the row at
 * the given position from whichever list the tab layout currently shows.
 */
package com.melbebex.android.jxc.stock.sale.ui

import android.content.DialogInterface
import android.widget.TextView
import com.flyco.tablayout.SegmentTabLayout
import res.ViewIds

internal class DeleteDialogConfirm(
    private val activity: SalesReturnActivity,
    private val position: Int
) : (DialogInterface) -> Unit {

    override fun invoke(dialog: DialogInterface) {
        dialog.dismiss()
        // Tab 0 lists returns by order, the other tab by goods
        if (activity.findViewById<SegmentTabLayout>(ViewIds.tabLayout).currentTab == 0) {
            activity.mSalesReturnByOrderAdapter.removeItem(position)
            // Once the by-order list is empty, the order info text is cleared. The by-goods branch
            // never clears any text.
            if (0 == activity.mSalesReturnByOrderAdapter.getData().size) {
                activity.findViewById<TextView>(ViewIds.orderInfoText).text = ""
            }
        } else {
            activity.mSalesReturnByGoodsAdapter.removeItem(position)
        }
    }
}
