/*
 * Receives a goods-detail response, totals a stock figure from it, and shows the print-quantity
 * dialog. Confirming the dialog prints labels through activity.printLabelTemplate with the chosen
 * quantity and density plus the stored template and model. A null, missing or empty result shows
 * nothing, and errors surface only as a toast.
 */
package com.melbebex.jxcapp

import android.widget.Toast
import com.app.core.data.net.rx.observer.ApiObserver
import com.melbebex.jxc.library.base.BaseResponse
import com.melbebex.jxcapp.jxc.bean.print.LabelTemp
import com.melbebex.jxcapp.jxc.bean.print.PrintModelBean
import com.melbebex.jxcapp.jxc.bean.print.new_goods.NewGoodsInfo
import com.melbebex.jxcapp.jxc.common.showPrintQuantityDialog
import g.c.z.b_2

class GoodsDetailObserver(
    private val activity: FlutterBridgeActivity,
    private val quantityFlag: Int?,
    private val labelTemp: LabelTemp,
    private val model: PrintModelBean
) : ApiObserver<BaseResponse<List<NewGoodsInfo>>>() {
    override fun onNext(response: BaseResponse<List<NewGoodsInfo>>?) {
        response?.result?.let { goodsDetailList ->
            if (goodsDetailList.isNullOrEmpty())
                // Returning here keeps goodsDetailList[0] below from running on an empty list.
                return
            // Flag 0 offers the first goods' stock, otherwise the summed stock of all SKUs
            if (quantityFlag != null && quantityFlag == 0) {
                var total = goodsDetailList[0].stock ?: 0
                // In this branch the list is converted only when the dialog callback fires.
                showPrintQuantityDialog(activity, 0, total) { quantity, density ->
                    activity.printLabelTemplate(
                        activity.toGoodsDetailInfos(goodsDetailList),
                        quantity,
                        density,
                        labelTemp,
                        model
                    )
                }
            } else {
                var total = 0
                // Only SKU stocks count here, and a null one counts as 0: SKUs of 3 and null plus
                // one of 5 give 8.
                goodsDetailList.forEach { it.skuList?.forEach { total += it?.stock ?: 0 } }
                // In this branch the list is converted once, before the dialog opens.
                val list = activity.toGoodsDetailInfos(goodsDetailList)
                showPrintQuantityDialog(activity, 0, total) { quantity, density ->
                    activity.printLabelTemplate(
                        list,
                        quantity,
                        density,
                        labelTemp,
                        model
                    )
                }
            }
        }
    }

    override fun onSubscribe(d: b_2) {
    }

    override fun onError(message: String?, code: Int) {
        // A null message shows nothing.
        message?.let { msg -> Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show() }
    }
}
