/*
 * Closes the given dialog and applies the chosen StoreUserInfo to the activity's seller row when
 * its selectType is 1, otherwise to the cashier row, storing the id and name in the activity's
 * filter with null replaced by "".
 */
package com.melbebex.android.jxc.stock.sale.ui

import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.melbebex.android.jxc.R
import com.melbebex.android.jxc.bean.stock.StoreUserInfo

class SellerDialogCallback(private val dialog: AlertDialog, private val activity: SalesAllOrderFilterActivity): (StoreUserInfo?) -> Unit {
    override fun invoke(seller: StoreUserInfo?) {
        dialog.dismiss()
        //销售员
        if (activity.selectType == 1) {
            activity.findViewById<TextView>(R.id.seller_text).text = seller?.userName
            activity.filter?.sellerId = seller?.id ?: ""
            activity.filter?.sellerName = seller?.userName ?: ""
        } else { //收银人
            activity.findViewById<TextView>(R.id.cashier_text).text = seller?.userName
            activity.filter?.cashierId = seller?.id ?: ""
            activity.filter?.cashierName = seller?.userName ?: ""
        }

    }


}
