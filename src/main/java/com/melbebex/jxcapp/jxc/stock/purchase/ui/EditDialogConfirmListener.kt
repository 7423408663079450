/*
 * Confirms the return-count dialog for a purchase order line. It rejects empty input, commits the
 * pending price and resets the count adapter. It then closes the dialog and refreshes that row and
 * the activity's totals.
 */
package com.melbebex.jxcapp.jxc.stock.purchase.ui

import android.app.Dialog
import android.view.View
import android.widget.Toast

import app.jxc.common.stock.purchase.pop.adapter.OrderReturnCountAdapter

import com.melbebex.jxcapp.jxc.bean.purchase.order.PurchaseOrderDetail

import kotlin.jvm.internal.Ref

class EditDialogConfirmListener(
    val adapter: OrderReturnCountAdapter,
    val popList: Ref.ObjectRef<*>,
    val activity: PurchaseReturnActivity,
    val list: List<*>,
    val inflate: View,
    val detail: PurchaseOrderDetail,
    val dialog: Dialog,
    val position: Int
) : Function1<View, Unit> {
    override fun invoke(p1: View) {
        // With no count entered, a toast is shown and the method returns early, so the dialog
        // stays open and the price is unchanged.
        if (adapter.isInputEmpty()) {
            Toast.makeText(activity, "请输入退货数", Toast.LENGTH_SHORT).show()
            return
        }
        // The temporary cost price becomes modifyPrice only after the input check passes.
        detail.modifyPrice = detail.tempCostPrice
        adapter.reset()
        dialog.dismiss()
        // position must be the row that detail occupies in orderReturnAdapter, or the wrong row is
        // redrawn.
        activity.orderReturnAdapter.notifyItemChanged(position)
        activity.refreshCountText()
    }
}
