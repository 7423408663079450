/*
 * When the dialog closes, clears each SKU's temporary quantity and the temporary modified price.
 * The confirm handlers commit before dismissing, so committed values survive this reset.
 */
package com.melbebex.jxcapp.jxc.cashregister.ui

import android.content.DialogInterface
import com.melbebex.jxcapp.jxc.bean.goods.CommonGoodsDetail

internal class ResetOnDismissListener(private val detail: CommonGoodsDetail) : DialogInterface.OnDismissListener {
    override fun onDismiss(dialog: DialogInterface?) {
        detail.orderViewGoodsSkuVO.forEach {
            it?.tempSelectedNum = 0
        }
        detail.tempModifyPrice = 0.0
    }

}
