/*
 * Confirm action of the order-line edit dialog. It checks the entries through the SKU adapter,
 * then commits the temporary return price and the adapter's state. After that it closes the dialog
 * and refreshes the order row and the activity's totals.
 */
package com.melbebex.jxcapp.jxc.stock.sale.ui

import android.app.Dialog
import android.view.View
import android.widget.Toast
import com.melbebex.jxcapp.jxc.bean.home.params.PropidsItem
import com.melbebex.jxcapp.jxc.bean.sales.SalesOrderDetailGoodsList
import app.client.core.feature.stock.sale.adapter.SalesReturnOrderSkuAdapter
import kotlin.jvm.internal.Ref

class ShowEditDialogConfirm(private var adapter: SalesReturnOrderSkuAdapter,private var popList:Ref.ObjectRef<MutableList<PropidsItem>>,private var activity:SalesReturnActivity
                            ,private var list:MutableList<PropidsItem>,private var inflate:View,private var detail: SalesOrderDetailGoodsList
                            ,private var dialog:Dialog,private var position:Int):(View)->Unit {

    override fun invoke(p1: View) {

        // When checkPop() returns true, a toast asks for a return quantity ("请输入退货数") and the
        // method returns before anything is committed, so the dialog stays open.
        if (adapter.checkPop()) {
            val _toast = Toast.makeText(activity, "请输入退货数", Toast.LENGTH_SHORT)
            _toast.show()
            return
        }
        // The edited price is held in tempReturnPrice; it is copied into goodsShareEquallyPrice
        // only at this point, after the check has passed.
        detail.goodsShareEquallyPrice = detail.tempReturnPrice
        adapter.updatePop()
        dialog.dismiss()
        // The row refresh and updateTotal come after the commit so they read the new price and
        // quantities.
        activity.orderAdapter.notifyItemChanged(position)
        activity.updateTotal()
    }
}
