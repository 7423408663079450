/*
 * Confirm handler for the grid editing dialog: it decides whether the goods detail belongs in the
 * activity's list, then commits the dialog's temporary values into the detail's live fields and
 * refreshes the activity. With no temporary selection, a detail already in the list is removed,
 * and one not in the list stops with a toast, leaving the dialog open.
 */
package com.melbebex.android.jxc.cashregister.ui

import android.app.Dialog
import android.view.View
import android.widget.Toast
import com.melbebex.android.jxc.bean.goods.CommonGoodsDetail
import com.melbebex.android.jxc.cashregister.adapter.DialogCashRegisterGridAdapter

class GridSalesEditConfirmClickListener(
    private val gridAdapter: DialogCashRegisterGridAdapter,
    private val activity: CashRegisterSelectGoodsActivity,
    private val detail: CommonGoodsDetail,
    private val dialog: Dialog
) : (View) -> Unit {
    override fun invoke(view: View) {
        if (gridAdapter.isTempSelectionEmpty()) {
            if (activity.goodsDetails?.contains(detail) == true) {
                activity.goodsDetails?.remove(detail)
            } else {
                Toast.makeText(
                    activity,
                    "请输入销售数量",
                    Toast.LENGTH_SHORT
                )
                    .show()
                return
            }
        }
        activity.goodsDetails?.apply {
            if (!contains(detail) && !gridAdapter.isTempSelectionEmpty()) {
                add(detail)
            }
        }
        // Copies each SKU's temporary count into its selected count; map is used only for this
        // side effect.
        detail.orderViewGoodsSkuVO
            ?.filterNotNull()
            ?.map {
                it?.selectedNum = it.tempSelectedNum
            }
        detail.modifyPrice = detail.tempModifyPrice ?: 0.0
        detail.goodsDiscount = detail.tempDiscount
        detail.goodsPreferentialType = detail.tempType
        activity.adapter.syncGoodsDetail(detail)
        activity.updateSelectedSalesNum()
        dialog.dismiss()
    }
}
