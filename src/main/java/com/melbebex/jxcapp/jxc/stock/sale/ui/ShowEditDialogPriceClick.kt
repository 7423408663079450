/*
 * Click handler that opens the activity's showModifyPriceDialog for an order line. It passes null
 * for the goods detail, then the order detail and the edit dialog's price_text view.
 */
package com.melbebex.jxcapp.jxc.stock.sale.ui

import android.view.View
import android.widget.TextView
import com.melbebex.jxcapp.jxc.bean.sales.SalesOrderDetailGoodsList
import app.client.core.ViewIds

class ShowEditDialogPriceClick(private var dialogView:View,private var activity:SalesReturnActivity,private var detail:SalesOrderDetailGoodsList):(View)->Unit {

    override fun invoke(p1: View) {
        // The view is looked up in the dialog's own layout, not the activity's, on every click.
        dialogView.findViewById<TextView>(ViewIds.price_text).run {
            activity.showModifyPriceDialog(null, detail,this)
        }
    }
}
