/*
 * Click handler that sets detail.tempModifyPrice back to 0.0 and then dismisses the dialog, so the
 * reset is done before dismiss() runs.
 */
package com.melbebex.jxcapp.jxc.cashregister

import android.view.View
import androidx.appcompat.app.AlertDialog
import com.melbebex.jxcapp.jxc.bean.goods.CommonGoodsDetail

class ModifyPriceResetListener(
    private val detail: CommonGoodsDetail,
    private val dialog: AlertDialog
) : (View) -> Unit {
    override fun invoke(it: View) {
        detail.tempModifyPrice = 0.0
        dialog.dismiss()
    }
}
