/*
 * Commits the quantities picked in a SKU dialog whose adapter sits in a shared reference. The flow
 * is the same as the grid confirm: reconcile membership in the activity's selection, copy
 * temporary quantities, price, discount and type into committed fields, redraw the goods, refresh
 * the count and close the dialog.
 */
package com.melbebex.jxcapp.jxc.cashregister.ui

import android.app.Dialog
import android.view.View
import android.widget.Toast
import com.melbebex.jxcapp.jxc.bean.goods.CommonGoodsDetail
import com.melbebex.jxcapp.jxc.bean.goods.CommonGoodsSku
import com.melbebex.jxcapp.jxc.cashregister.adapter.CashRegisterSkuAdapter
import kotlin.jvm.internal.Ref

internal class ConfirmSalesClick(
    private val adapter: Ref.ObjectRef<CashRegisterSkuAdapter?>,
    private val activity: CashRegisterSelectGoodsActivity,
    private val list: MutableList<out CommonGoodsSku>,
    private val detail: CommonGoodsDetail,
    private val dialog: Dialog
) : (View) -> Unit {
    override fun invoke(it: View) {
        // An empty reference counts as something selected. For example, with element null this
        // block is skipped and the check below adds detail if it is absent.
        if (adapter.element?.isNothingSelected() == true) {
            if (activity.getSelectedGoods()?.contains(detail) == true) {
                activity.getSelectedGoods()?.remove(detail)
            } else {
                Toast.makeText(activity, "请输入销售数量", Toast.LENGTH_SHORT).show()
                return
            }

        }
        // `!= true` also covers a null adapter, unlike the `== true` test above.
        if (adapter.element?.isNothingSelected() != true && activity.getSelectedGoods()?.contains(detail) == false) {
            activity.getSelectedGoods()?.add(detail)
        }
        for (sku in detail.orderViewGoodsSkuVO) {
            if (sku != null) {
                sku.selectedNum = sku.tempSelectedNum
            }
        }
        // A null temporary price becomes 0.0 when committed.
        detail.modifyPrice = detail.tempModifyPrice ?: 0.0
        detail.goodsDiscount = detail.tempDiscount
        detail.goodsPreferentialType = detail.tempType
        activity.getAdapter().updateGoods(detail)
        activity.refreshCountText()
        dialog.dismiss()
    }
}
