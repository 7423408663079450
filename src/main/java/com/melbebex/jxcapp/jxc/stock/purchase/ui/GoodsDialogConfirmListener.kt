/*
 * Confirms the return-count dialog for a goods item. After the input check it adds the item to the
 * activity's selected list and goods adapter if it is not there yet. It then commits the pending
 * price, resets the adapter, closes the dialog and refreshes the row and the totals.
 */
package com.melbebex.jxcapp.jxc.stock.purchase.ui

import android.app.Dialog
import android.view.View
import android.widget.Toast

import app.jxc.common.stock.purchase.pop.adapter.GoodsReturnCountAdapter

import com.melbebex.jxcapp.jxc.bean.goods.CommonGoodsDetail

import kotlin.jvm.internal.Ref

class GoodsDialogConfirmListener(
    val adapter: GoodsReturnCountAdapter,
    val popList: Ref.ObjectRef<*>,
    val activity: PurchaseReturnActivity,
    val list: List<*>,
    val inflate: View,
    val detail: CommonGoodsDetail,
    val dialog: Dialog
) : Function1<View, Unit> {
    override fun invoke(p1: View) {
        if (adapter.isInputEmpty()) {
            Toast.makeText(activity, "请输入退货数", Toast.LENGTH_SHORT).show()
            return
        }
        // A null selectedGoods makes this check not false, so nothing is added; an item already
        // present is not added twice.
        if (activity.selectedGoods?.contains(detail) == false) {
            activity.selectedGoods?.add(detail)
            activity.goodsReturnAdapter.addData(detail)
        }
        detail.modifyPrice = detail.tempModifyPrice
        adapter.reset()
        dialog.dismiss()
        // The row is located by the item's index in selectedGoods, and a null list falls back to
        // row 0.
        activity.goodsReturnAdapter.notifyItemChanged(activity.selectedGoods?.indexOf(detail) ?: 0)
        activity.refreshCountText()
    }
}
