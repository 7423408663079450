/*
 * Confirm handler for the order-return edit dialog. If nothing is selected, it shows a toast and
 * keeps the dialog open. Otherwise it commits the price and quantities, closes the dialog, and
 * refreshes the row at the stored position and the totals.
 */
package com.melbebex.android.jxc.stock.purchase.ui

import android.app.Dialog
import android.view.View
import android.widget.Toast
import com.melbebex.android.jxc.bean.purchase.order.PurchaseOrderDetail
import com.melbebex.android.jxc.stock.purchase.adapter.PurchaseReturnSkuAdapter

class OrderEditConfirm(
    private val adapter: PurchaseReturnSkuAdapter,
    private val activity: PurchaseReturnActivity,
    private val detail: PurchaseOrderDetail,
    private val dialog: Dialog,
    private val position: Int
) : (View) -> Unit {
    override fun invoke(view: View) {
        if (adapter.isNoneSelected()) {
            Toast.makeText(activity, "请输入退货数", Toast.LENGTH_SHORT).show()
        } else {
            // Unlike the goods flow, the order price is taken from tempCostPrice.
            detail.modifyPrice = detail.tempCostPrice
            adapter.commitSelectedNums()
            dialog.dismiss()
            activity.mPurchaseReturnAdapter.notifyItemChanged(position)
            activity.refreshTotals()
        }
    }
}
