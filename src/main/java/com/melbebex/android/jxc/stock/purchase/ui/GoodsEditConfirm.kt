/*
 * Confirm handler for the goods-return edit dialog. If the SKU adapter reports that nothing is
 * selected, it shows a toast and leaves the dialog open. Otherwise it adds the goods to the
 * activity's selected list if they are not already there, commits the price and quantities, closes
 * the dialog, and refreshes the changed row and the totals.
 */
package com.melbebex.android.jxc.stock.purchase.ui

import android.app.Dialog
import android.view.View
import android.widget.Toast
import com.melbebex.android.jxc.bean.goods.CommonGoodsDetail
import com.melbebex.android.jxc.stock.purchase.adapter.PurchaseStockSkuAdapter

class GoodsEditConfirm(
    private val adapter: PurchaseStockSkuAdapter,
    private val activity: PurchaseReturnActivity,
    private val detail: CommonGoodsDetail,
    private val dialog: Dialog
) : (View) -> Unit {
    override fun invoke(view: View) {
        if (adapter.isNoneSelected()) {
            Toast.makeText(activity, "请输入退货数", Toast.LENGTH_SHORT).show()
        } else {
            // Goods not yet in the return list are appended and the list is handed to the adapter again
            if (activity.selectedGoods?.contains(detail) == false) {
                activity.selectedGoods?.add(detail)
                activity.selectedGoods?.let {
                    activity.mPurchaseGoodsReturnAdapter.setGoodsList(it)
                }
            }
            // The price edited in the dialog is copied into modifyPrice only at this point, on
            // confirm.
            detail.modifyPrice = detail.tempModifyPrice
            adapter.commitSelectedNums()
            dialog.dismiss()
            // If selectedGoods is null, the row index to refresh falls back to 0.
            activity.mPurchaseGoodsReturnAdapter.notifyItemChanged(
                activity.selectedGoods?.indexOf(
                    detail
                ) ?: 0
            )
            activity.refreshTotals()
        }
    }
}
