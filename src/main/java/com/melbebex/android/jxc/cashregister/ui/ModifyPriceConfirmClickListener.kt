/*
 * Confirm handler for the price dialog: it reads the input of the selected tab, stores a temporary
 * price and type on the goods detail, shows that price in the given text view and closes the
 * dialog. Tab 0 treats the input as a discount where 10 means full price, and any other tab treats
 * it as a direct sales price. Input that does not parse as a number shows a toast and leaves the
 * dialog open with the detail unchanged.
 */
package com.melbebex.android.jxc.cashregister.ui

import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatEditText
import com.flyco.tablayout.SegmentTabLayout
import com.melbebex.android.jxc.bean.goods.CommonGoodsDetail
import com.melbebex.jxc.library.view.EditTextField
import res.ViewIds
import util.MoneyUtil

class ModifyPriceConfirmClickListener(
    private val inflate: View,
    private val activity: CashRegisterSelectGoodsActivity,
    private val detail: CommonGoodsDetail,
    private val priceText: TextView,
    private val dialog: AlertDialog
) : (View) -> Unit {
    override fun invoke(view: View) {
        if (inflate.findViewById<SegmentTabLayout>(ViewIds.price_tab_layout).currentTab == 0) {
            inflate.findViewById<AppCompatEditText>(ViewIds.discount_edit)!!
                .text.toString().trim().run {
                    if (toDoubleOrNull() == null) {
                        Toast.makeText(
                            activity,
                            "折扣不能为空",
                            Toast.LENGTH_SHORT
                        ).show()
                        return
                    }
                    // The price is the retail price times the discount over ten: retail 20.0 with
                    // discount 8.5 gives 20.0 × 0.85 = 17.0, and a null retail price counts as 0.
                    detail.tempModifyPrice = MoneyUtil.multiply(
                        detail.retailPrice ?: 0.0,
                        MoneyUtil.divide(toDouble(), 10.0),
                        2
                    )
                    detail.tempDiscount = toDouble()
                    detail.tempType = 1
                    priceText.text = "￥" + String.format(
                        "%.2f",
                        detail.tempModifyPrice ?: 0.0
                    )
                }
        } else {
            inflate.findViewById<EditTextField>(ViewIds.modify_price_edit)!!
                .text.toString().trim().run {
                    if (toDoubleOrNull() == null) {
                        Toast.makeText(
                            activity,
                            "销售价不能为空",
                            Toast.LENGTH_SHORT
                        ).show()
                        return
                    }
                    // No discount is stored here, so tempDiscount keeps whatever value it had
                    // before.
                    detail.tempModifyPrice = toDouble()
                    detail.tempType = 2
                    priceText.text = "￥" + String.format(
                        "%.2f",
                        detail.tempModifyPrice ?: 0.0
                    )
                }
        }
        dialog.dismiss()
    }
}
