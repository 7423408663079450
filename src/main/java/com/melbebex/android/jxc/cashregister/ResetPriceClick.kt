/*
 * Sets the goods detail's temporary modified price to 0.0 and closes the dialog; tempType and
 * tempDiscount are left as they were.
 */
package com.melbebex.android.jxc.cashregister

import android.view.View
import androidx.appcompat.app.AlertDialog
import com.melbebex.android.jxc.bean.goods.CommonGoodsDetail

/**
 * 重置价格点击事件
 */
class ResetPriceClick(
    private val detail: CommonGoodsDetail,
    private val dialog: AlertDialog
) : (View) -> Unit {

    override fun invoke(view: View) {
        detail.tempModifyPrice = 0.0
        dialog.dismiss()
    }

}
