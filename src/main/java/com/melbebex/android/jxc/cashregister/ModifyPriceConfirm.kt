/*
 * Confirm handler of the modify-price dialog. It reads the selected tab and checks that tab's
 * input field. It then writes the goods detail's temporary price fields, shows the new price in
 * priceText and closes the dialog. Invalid input leaves the detail unchanged and the dialog open.
 */
package com.melbebex.android.jxc.cashregister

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

/**
 * 确定修改价格点击事件
 */
class ModifyPriceConfirm(
    private val inflate: View,
    private val fragment: CashRegisterFragment,
    private val detail: CommonGoodsDetail,
    private val priceText: TextView,
    private val dialog: AlertDialog
) : (View) -> Unit {

    override fun invoke(view: View) {
        // Tab 0 is discount mode, which matches PriceModeTabListener showing the discount layout
        // for position 0.
        if (inflate.findViewById<SegmentTabLayout>(ViewIds.priceTypeTab).currentTab == 0) {
            val discount =
                inflate.findViewById<AppCompatEditText>(ViewIds.discountEdit).text.toString().trim()
            // An empty or non-numeric discount shows a toast and returns before the dialog is
            // dismissed, so the user can correct it.
            if (discount.toDoubleOrNull() == null) {
                fragment.activity?.run {
                    Toast.makeText(this, "折扣不能为空", Toast.LENGTH_SHORT).show()
                }
                return
            }
            // 设置折扣价格
            detail.tempModifyPrice = MoneyUtil.multiplyRounded(
                detail.retailPrice ?: 0.0,
                MoneyUtil.divide(discount.toDouble(), 10.0),
                2
            )
            detail.tempDiscount = discount.toDouble()
            // tempType 1 marks discount mode; the other branch sets 2 for a fixed sale price.
            detail.tempType = 1
            priceText.text = "" + String.format("", detail.tempModifyPrice)
        } else {
            val sale = inflate.findViewById<EditTextField>(ViewIds.salePriceEdit).text.toString().trim()
            // The sale price is checked the same way.
            if (sale.toDoubleOrNull() == null) {
                fragment.activity?.run {
                    Toast.makeText(this, "销售价不能为空", Toast.LENGTH_SHORT).show()
                }
                return
            }
            detail.tempModifyPrice = sale.toDouble()
            detail.tempType = 2
            // A fixed price records a discount of 10 tenths, which means no discount.
            detail.tempDiscount = 10.0
            priceText.text = "" + String.format("", detail.tempModifyPrice)
        }
        dialog.dismiss()
    }

}
