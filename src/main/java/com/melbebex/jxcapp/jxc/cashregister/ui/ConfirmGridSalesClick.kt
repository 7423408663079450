/*
 * Commits the quantities picked in a grid-style goods dialog to the activity. On click it first
 * decides whether detail belongs in the activity's selected-goods list, then copies each SKU's
 * temporary quantity and the temporary price, discount and preferential type into their committed
 * fields. Finally it redraws the goods, refreshes the count text and closes the dialog.
 */
package com.melbebex.jxcapp.jxc.cashregister.ui

import android.app.Dialog
import android.view.View
import android.widget.Toast
import com.melbebex.jxcapp.jxc.bean.goods.CommonGoodsDetail
import com.melbebex.jxcapp.jxc.bean.goods.CommonGoodsSku
import com.melbebex.jxcapp.jxc.cashregister.adapter.DialogCashRegisterGridAdapter
import java.util.LinkedHashMap

internal class ConfirmGridSalesClick(
    private val gridAdapter: DialogCashRegisterGridAdapter,
    private val activity: CashRegisterSelectGoodsActivity,
    private val list: MutableList<out CommonGoodsSku>,
    private val map: LinkedHashMap<Pair<String?, String?>?, CommonGoodsSku?>,
    private val detail: CommonGoodsDetail,
    private val dialog: Dialog
) : (View) -> Unit {
    override fun invoke(it: View) {
        // With nothing selected, goods already in the selection are dropped and the commit goes
        // on. Goods not in it get a toast asking for a sales quantity, and nothing is committed or
        // closed.
        if (gridAdapter.isNothingSelected()) {
            if (activity.getSelectedGoods()?.contains(detail) == true) {
                activity.getSelectedGoods()?.remove(detail)
            } else {
                Toast.makeText(activity, "请输入销售数量", Toast.LENGTH_SHORT).show()
                return
            }
        }
        // Adds detail only when something is selected and it is absent. A null selection list
        // makes contains yield null, which is not false, so nothing is added.
        if (!gridAdapter.isNothingSelected() && activity.getSelectedGoods()?.contains(detail) == false) {
            activity.getSelectedGoods()?.add(detail)
        }
        for (sku in detail.orderViewGoodsSkuVO) {
            if (sku != null) {
                sku.selectedNum = sku.tempSelectedNum
            }
        }
        // A null temporary price is committed as 0.0.
        detail.modifyPrice = detail.tempModifyPrice ?: 0.0
        detail.goodsDiscount = detail.tempDiscount
        detail.goodsPreferentialType = detail.tempType
        activity.getAdapter().updateGoods(detail)
        activity.refreshCountText()
        dialog.dismiss()
    }
}
