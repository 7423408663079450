/*
 * Confirm handler for a by-order row's return-quantity dialog. It refuses an all-zero entry;
 * otherwise it commits the pending price and quantities, closes the dialog, and refreshes the row
 * and the totals.
 */
package com.melbebex.android.jxc.stock.sale.ui

import android.app.Dialog
import android.view.View
import android.widget.Toast
import com.melbebex.android.jxc.bean.sales.SalesOrderDetailGoodsList
import com.melbebex.android.jxc.stock.sale.adapter.PurchaseReturnAdapter

/**
 * @description 退货 退货数量 按钮
 */
internal class EditDialogConfirm(
    private val adapter: PurchaseReturnAdapter,
    private val activity: SalesReturnActivity,
    private val detail: SalesOrderDetailGoodsList,
    private val dialog: Dialog,
    private val position: Int
) : (View) -> Unit {

    override fun invoke(view: View) {
        // While every quantity is zero, nothing is saved and the dialog stays open with a toast.
        if (adapter.isAllZero()) {
            Toast.makeText(activity, "请输入退货数", Toast.LENGTH_SHORT).show()
        } else {
            // The temporary return price becomes the row price before the quantities are applied.
            detail.let { top -> top.goodsShareEquallyPrice = top.tempReturnPrice }
            adapter.applyReturnNums()
            dialog.dismiss()
            activity.mSalesReturnByOrderAdapter.notifyItemChanged(position)
            activity.refreshTotals()
        }
    }
}
