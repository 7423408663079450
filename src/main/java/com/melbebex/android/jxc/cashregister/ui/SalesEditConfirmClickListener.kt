/*
 * Confirm handler for the single-property SKU dialog: it decides whether the goods detail belongs
 * in the activity's list, then copies the dialog's temporary counts, price, discount and type into
 * the detail's live fields. It then syncs the activity adapter, updates the selected total and
 * closes the dialog. When the adapter reports nothing selected, a detail already listed is
 * removed, and an unlisted one stops with a toast, leaving the dialog open.
 */
package com.melbebex.android.jxc.cashregister.ui

import android.app.Dialog
import android.view.View
import android.widget.Toast
import com.melbebex.android.jxc.bean.goods.CommonGoodsDetail
import com.melbebex.android.jxc.cashregister.adapter.SinglePropSkuAdapter
import kotlin.jvm.internal.Ref

class SalesEditConfirmClickListener(
    private val adapterRef: Ref.ObjectRef<SinglePropSkuAdapter?>,
    private val activity: CashRegisterSelectGoodsActivity,
    private val detail: CommonGoodsDetail,
    private val dialog: Dialog
) : (View) -> Unit {
    override fun invoke(view: View) {
        // Keeps a detail removed just below from being added back in the next block.
        var removed = false
        adapterRef.element?.apply {
            if (isNoneSelected()) {
                if (activity.goodsDetails?.contains(detail) == true) {
                    activity.goodsDetails?.remove(detail)
                    removed = true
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
        }
        activity.goodsDetails?.apply {
            if (!removed && !contains(detail)) {
                add(detail)
            }
        }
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
