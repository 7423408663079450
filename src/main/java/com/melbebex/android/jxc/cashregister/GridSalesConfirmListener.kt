/*
 * Confirms the quantities picked in a grid dialog for one goods item. If the adapter's temporary
 * selection is empty, it shows a toast and changes nothing. Otherwise it commits the temporary
 * discount, type, per-SKU quantities and modified price, then refreshes the fragment's list and
 * totals and dismisses the dialog.
 */
package com.melbebex.android.jxc.cashregister

import android.app.Dialog
import android.view.View
import android.widget.Toast
import com.melbebex.android.jxc.bean.goods.CommonGoodsDetail
import com.melbebex.android.jxc.cashregister.adapter.DialogCashRegisterGridAdapter

internal class GridSalesConfirmListener(
    private val gridAdapter: DialogCashRegisterGridAdapter,
    private val fragment: CashRegisterFragment,
    private val detail: CommonGoodsDetail,
    private val dialog: Dialog
) : (View) -> Unit {

    override fun invoke(view: View) {
        if (gridAdapter.isTempSelectionEmpty()) {
            fragment.activity?.let {
                Toast.makeText(it, "请输入销售数量", Toast.LENGTH_SHORT).show()
            }
            return
        }

        if (fragment.selectedGoods?.contains(detail) == false) {
            fragment.selectedGoods?.add(detail)
        }

        // A null tempDiscount counts as 10.0 and passes, which sets goodsDiscount to null; 8.5 is
        // taken, while 12.0 leaves the old discount.
        if ((detail.tempDiscount ?: 10.0) <= 10.0) {
            detail.goodsDiscount = detail.tempDiscount
        }
        detail.goodsPreferentialType = detail.tempType

        // Runs after goodsDiscount is set, so each SKU receives the discount just committed.
        detail.orderViewGoodsSkuVO?.forEach { sku ->
            sku?.selectedNum = sku.tempSelectedNum

            if ((detail.tempModifyPrice ?: 0.0) > 0.0) {
                sku?.goodsTransactionPrice = detail.tempModifyPrice
                detail.modifyPrice = detail.tempModifyPrice
            }
            sku?.goodsDiscount = detail.goodsDiscount
        }
        fragment.selectedGoods?.let {
            fragment.mAdapter.updateData(it as ArrayList<CommonGoodsDetail>)
        }
        fragment.updateTotals()
        dialog.dismiss()
    }
}
