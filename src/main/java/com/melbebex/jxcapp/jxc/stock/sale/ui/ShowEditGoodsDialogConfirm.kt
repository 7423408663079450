/*
 * Confirm action of the goods edit dialog. It runs the same checkPop() check as the order variant,
 * then adds the edited goods to the activity's selected list if they are missing. It then commits
 * the temporary modified price and the adapter's state, closes the dialog, and refreshes the goods
 * row and the totals.
 */
package com.melbebex.jxcapp.jxc.stock.sale.ui

import android.app.Dialog
import android.view.View
import android.widget.Toast
import com.melbebex.jxcapp.jxc.bean.goods.CommonGoodsDetail
import com.melbebex.jxcapp.jxc.bean.home.params.PropidsItem
import app.client.core.feature.stock.sale.adapter.SalesReturnGoodsSkuAdapter
import kotlin.jvm.internal.Ref

class ShowEditGoodsDialogConfirm(private var adapter: SalesReturnGoodsSkuAdapter, private var popList:Ref.ObjectRef<MutableList<PropidsItem>>, private var activity:SalesReturnActivity
                                   , private var list:MutableList<PropidsItem>, private var inflate:View, private var detail:CommonGoodsDetail
                                   , private var dialog:Dialog, private var position:Int):(View)->Unit {

    override fun invoke(p1: View) {

        if (adapter.checkPop()) {
            val _toast = Toast.makeText(activity, "请输入退货数", Toast.LENGTH_SHORT)
            _toast.show()
            return
        }
        // If getSelectedGoods() returns null, the add step is skipped. contains() relies on
        // CommonGoodsDetail equality, so an equal entry is never added twice.
        val selectedGoods = activity.getSelectedGoods()
        if (selectedGoods!=null&&!selectedGoods.contains(detail)) {
            activity.getSelectedGoods()?.add(detail)
            activity.getSelectedGoods()?.let {
                // setNewData gives goodsAdapter the enlarged selected list, so the new row exists
                // before notifyItemChanged runs below.
                activity.goodsAdapter.setNewData(it)
            }
        }
        // tempModifyPrice becomes modifyPrice only once the quantity check has passed.
        detail.modifyPrice = detail.tempModifyPrice
        adapter.updatePop()
        dialog.dismiss()
        activity.goodsAdapter.notifyItemChanged(position)
        activity.updateTotal()
    }
}
