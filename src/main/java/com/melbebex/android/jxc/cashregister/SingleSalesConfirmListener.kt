/*
 * Confirms the quantities picked in a single-property dialog for one goods item. It reads the
 * adapter from the ObjectRef at click time and shows a toast if nothing is selected. Otherwise the
 * item joins selectedGoods once, the temporary values are committed, and the list, totals and
 * dialog are updated in that order.
 */
package com.melbebex.android.jxc.cashregister

import android.app.Dialog
import android.view.View
import android.widget.Toast
import com.melbebex.android.jxc.bean.goods.CommonGoodsDetail
import com.melbebex.android.jxc.cashregister.adapter.SinglePropSkuAdapter
import kotlin.jvm.internal.Ref

internal class SingleSalesConfirmListener(
    private val adapter: Ref.ObjectRef<SinglePropSkuAdapter?>,
    private val fragment: CashRegisterFragment,
    private val detail: CommonGoodsDetail,
    private val dialog: Dialog,
) : (View) -> Unit {

    override fun invoke(view: View) {

        // A null adapter makes this test false, so the confirm goes ahead with whatever temporary
        // values the item holds.
        if (adapter.element?.isNoneSelected() == true) {
            fragment.activity?.let {
                Toast.makeText(it, "请输入销售数量", Toast.LENGTH_SHORT).show()
            }
            return
        }

        if (fragment.selectedGoods?.contains(detail) == false) {
            fragment.selectedGoods?.add(detail)
        }

        if ((detail.tempDiscount ?: 10.0) <= 10.0) {
            detail.goodsDiscount = detail.tempDiscount
        }
        detail.goodsPreferentialType = detail.tempType
        detail.orderViewGoodsSkuVO?.forEach { sku ->
            sku?.selectedNum = sku.tempSelectedNum

            // A null or zero tempModifyPrice leaves every SKU's transaction price and the item's
            // modifyPrice unchanged.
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
