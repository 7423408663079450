/*
 * Handles a pick from a user-selection dialog by closing that dialog and writing the user into the
 * activity's filter and label. It writes to the seller fields when pickTarget is 1 and to the
 * cashier fields otherwise, storing a missing id or name as "".
 */
package com.melbebex.jxcapp.jxc.stock.sale.ui

import androidx.appcompat.app.AlertDialog
import com.melbebex.jxcapp.jxc.bean.stock.StoreUserInfo
import kotlinx.android.synthetic.main.activity_sales_all_order_filter.*

class SellerSelectCallback(private val activity: SalesAllOrderFilterActivity, private val dialog: AlertDialog) :
    Function1<StoreUserInfo?, Unit> {
    override fun invoke(data: StoreUserInfo?) {
        dialog.dismiss()
        if (activity.pickTarget == 1){
            activity.seller_text.text = data?.userName
            activity.filter?.sellerId = data?.id?:""
            activity.filter?.sellerName = data?.userName?:""
        }else{
            activity.cashier_text.text = data?.userName
            activity.filter?.cashierId = data?.id?:""
            activity.filter?.cashierName = data?.userName?:""
        }
    }

}
