/*
 * On dismiss, clears the temporary state on detail: every SKU entry's tempSelectedNum is set to 0,
 * null entries are skipped by the safe call, and tempModifyPrice is set to 0.0.
 */
package com.melbebex.jxcapp.jxc.cashregister

import android.content.DialogInterface
import com.melbebex.jxcapp.jxc.bean.goods.CommonGoodsDetail

class ResetTempStateListener(private val detail: CommonGoodsDetail) : DialogInterface.OnDismissListener {
    override fun onDismiss(dialog: DialogInterface?) {
        for (entity in detail.orderViewGoodsSkuVO) {
            entity?.tempSelectedNum = 0
        }
        detail.tempModifyPrice = 0.0
    }

}
