/*
 * Goods-side twin of ShowEditDialogPriceClick: it opens showModifyPriceDialog with the goods
 * detail first, null for the order detail, and the edit dialog's price_text view.
 */
package com.melbebex.jxcapp.jxc.stock.sale.ui

import android.view.View
import android.widget.TextView
import com.melbebex.jxcapp.jxc.bean.goods.CommonGoodsDetail
import app.client.core.ViewIds

class ShowEditGoodsDialogPriceClick(private var dialogView:View, private var activity:SalesReturnActivity,private var detail:CommonGoodsDetail):(View)->Unit {

    override fun invoke(p1: View) {
        dialogView.findViewById<TextView>(ViewIds.price_text).run {
            activity.showModifyPriceDialog(detail, null,this)
        }
    }
}
