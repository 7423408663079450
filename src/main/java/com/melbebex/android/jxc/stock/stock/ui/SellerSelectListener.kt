/*
 * Applies a seller picked in a dialog: it closes the dialog, shows the name on the activity's
 * seller label, and copies the id and name into its filter, using empty strings when the choice is
 * null.
 */
package com.melbebex.android.jxc.stock.stock.ui

import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.melbebex.android.jxc.R
import com.melbebex.android.jxc.bean.stock.StoreUserInfo

/**
 * 选择销售人员监听器
 *
 */
class SellerSelectListener(private val dialog: AlertDialog, private val activity: StockInventoryHistoryFilterActivity) : (StoreUserInfo?) -> Unit {
    override fun invoke(info: StoreUserInfo?) {
        dialog.dismiss()
        activity.findViewById<TextView>(R.id.select_inventory_person).text = info?.userName ?:""
        activity.filter?.userId = info?.id ?:""
        activity.filter?.userName = info?.userName ?:""
    }
}
