/*
 * Handles the reply to a print-template request for purchase-order goods and ends by opening a
 * print-count dialog. On success it converts the goods into purchase-order details and parses a
 * label template from the first template's config. It totals the quantities to print, then hands
 * everything to PrintGoodsOnNextSub through showPrintCountDialog. A missing result or a failed
 * request shows a toast instead.
 */
package com.melbebex.jxcapp

import android.widget.Toast
import com.common.app.lib.core.network.rx.ApiObserver
import com.melbebex.jxc.library.base.BaseResponse
import com.melbebex.jxcapp.jxc.bean.print.LabelTemp
import com.melbebex.jxcapp.jxc.bean.print.PrintModelBean
import com.melbebex.jxcapp.jxc.common.showPrintCountDialog
import com.google.gson.Gson
import io.reactivex.disposables.Disposable

class PrintGoodsByPurchaseOrderObserver(val activity: FlutterBridgeActivity, private val goodsList: List<*>) : ApiObserver<BaseResponse<PrintModelBean>>() {

    override fun onSubscribe(d: Disposable) {
    }

    override fun onNextSub(t: BaseResponse<PrintModelBean>?) {
        val result = t?.result
        if (result == null) {
            Toast.makeText(activity, "打印失败", Toast.LENGTH_SHORT).show()
            return
        }
        var printList = activity.toPurchaseOrderDetails(goodsList)
        // Gson returns null for a null JSON string, so a missing template list or config ends here
        // with no toast and no dialog.
        val labelTemp = Gson().fromJson(result.printTemplateList?.firstOrNull()?.printConfig, LabelTemp::class.java) ?: return
        var totalPrintCount = 0
        // `map` is used only to add up the quantities, and a null SKU or quantity counts as 0. For
        // example, SKUs with quantities 3, null and 2 give a total of 5.
        printList.map { it.purchaseOrderViewGoodsSkuVO?.map { skuVo -> totalPrintCount += skuVo?.transQty ?: 0 } }
        showPrintCountDialog(activity, 1, totalPrintCount, PrintGoodsOnNextSub(this, labelTemp, printList, result))
    }

    override fun onFailure(msg: String?, errorCode: Int) {
        msg?.let { Toast.makeText(activity, it, Toast.LENGTH_SHORT).show() }
    }

}
