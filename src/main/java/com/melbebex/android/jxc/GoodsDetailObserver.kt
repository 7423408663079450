/*
 * Turns a goods-detail response into a label-printing prompt. A non-empty result opens a quantity
 * dialog, and the chosen quantity and density are passed with the converted goods to the
 * activity's template printer. When type is anything but 0, including null, the dialog's default
 * count is the summed stock of every SKU of every item. When type is 0, the default is the first
 * item's own stock. Errors only show their message as a short toast.
 */
package com.melbebex.android.jxc

import android.widget.Toast
import com.melbebex.android.jxc.bean.print.LabelTemp
import com.melbebex.android.jxc.bean.print.PrintModelBean
import com.melbebex.android.jxc.bean.print.new_goods.NewGoodsInfo
import com.melbebex.android.jxc.common.showPrintQuantityDialog
import com.melbebex.jxc.library.base.BaseResponse
import io.reactivex.disposables.Disposable
import network.ApiObserver

class GoodsDetailObserver(
    private val type: Int?,
    private val activity: FlutterBridgeActivity,
    private val labelTemp: LabelTemp?,
    private val printModel: PrintModelBean?
) : ApiObserver<BaseResponse<List<NewGoodsInfo>>>() {

    override fun onSubscribe(d: Disposable) {

    }

    override fun onNext(t: BaseResponse<List<NewGoodsInfo>>?) {
        handleGoodsResponse(t)
    }

    override fun onError(message: String?, code: Int) {
        message?.let { Toast.makeText(activity, it, Toast.LENGTH_SHORT).show() }
    }

    private fun handleGoodsResponse(goodResponse: BaseResponse<List<NewGoodsInfo>>?) {
        // A null response, a null result or an empty list ends here, so no dialog opens.
        if (goodResponse?.result.isNullOrEmpty()) {
            return
        }

        if (type != 0) {
            // For example, two goods whose SKUs hold stock 3, null and 5 give a count of 8,
            // because a null stock adds 0.
            var count = 0
            goodResponse?.result?.forEach { newGoodsInfo ->
                newGoodsInfo.skuList?.forEach { skuList ->
                    count += skuList?.stock ?: 0
                }
            }
            // In this branch the list is converted before the dialog opens, so the converted list
            // is ready when the user confirms.
            val list = activity.convertNewGoodsInfos(goodResponse!!.result!!)
            showPrintQuantityDialog(activity, 0, count) { quantity, density ->
                activity.printLabelsByTemplate(list, quantity, density, labelTemp!!, printModel!!)
            }
        } else {
            // Only the first item is read for the default count, but the whole list is still
            // converted and printed once the user confirms.
            val info = goodResponse?.result?.get(0)
            showPrintQuantityDialog(activity, 0, info?.stock ?: 0) { quantity, density ->
                val list = activity.convertNewGoodsInfos(goodResponse!!.result!!)
                activity.printLabelsByTemplate(list, quantity, density, labelTemp!!, printModel!!)
            }
        }
    }

}
