/*
 * Confirm handler for a by-goods row's quantity dialog. An all-zero entry only shows a toast.
 * Otherwise the item is added to the selected list if it is new, its pending price and quantities
 * are committed, and the dialog closes before the row and the totals refresh.
 */
package com.melbebex.android.jxc.stock.sale.ui

import android.app.Dialog
import android.view.View
import android.widget.Toast

/**
 * @description 新增商品 退货 退货数量 按钮
 */
internal class EditGoodsDialogConfirm(
    private val adapter: com.melbebex.android.jxc.stock.sale.adapter.PurchaseDialogAdapter,
    private val activity: SalesReturnActivity,
    private val detail: com.melbebex.android.jxc.bean.goods.CommonGoodsDetail,
    private val dialog: Dialog,
    private val position: Int
) : (View) -> Unit {

    override fun invoke(view: View) {
        if (adapter.isAllZero()) {
            Toast.makeText(activity, "请输入退货数", Toast.LENGTH_SHORT).show()
        } else {
            val list = activity.selectedGoods
            // The test is false only for a non-null list that lacks the item, so a null
            // selectedGoods skips both the add and the adapter refill.
            if (list?.contains(detail) == false) {
                activity.selectedGoods?.add(detail)
                activity.selectedGoods?.let { activity.mSalesReturnByGoodsAdapter.replaceData(it) }
            }
            detail.modifyPrice = detail.tempModifyPrice
            adapter.applySelectedNums()
            dialog.dismiss()
            activity.mSalesReturnByGoodsAdapter.notifyItemChanged(position)
            activity.refreshTotals()
        }
    }
}
