/*
 * Drives a purchase return detail screen: the return order itself, the source purchase order, a
 * print template, the returned goods lines, a stock-lock check and cancellation. Every method
 * subscribes an ApiObserver to one JxcRepository call, registers the Disposable with
 * trackDisposable and sends the outcome to a PurchaseReturnDetailView method. The four loading
 * calls show progress on subscribe and hide it in both callbacks, while the check and the cancel
 * run without it. The detail, source order and print failures pass the code along with the
 * message.
 */
package presenter.purchase

import api.JxcRepository
import com.melbebex.android.jxc.bean.goods.CommonGoodsDetail
import com.melbebex.android.jxc.bean.print.PrintModelBean
import com.melbebex.android.jxc.bean.purchase.order.PurchaseOrderDetailInfo
import com.melbebex.android.jxc.bean.purchase.returns.PurchaseReturnOrderDetail
import com.melbebex.jxc.library.base.BaseResponse
import contract.purchase.PurchaseReturnDetailPresenterBase
import contract.purchase.PurchaseReturnDetailView
import io.reactivex.disposables.Disposable
import network.ApiObserver
import network.RxSchedulers

/**
 * 采购退货详情
 */
class PurchaseReturnOrderPresenter(val view: PurchaseReturnDetailView) :
    PurchaseReturnDetailPresenterBase() {

    /**
     * 加载退货详情
     */
    fun loadReturnOrderDetail(map: Map<String, Any?>) {
        // Unlike loadPurchaseOrderInfo, this passes the map with its null values intact.
        JxcRepository.instance.getPurchaseReturnDetail(map)
            .compose(RxSchedulers.ioToMain())
            .subscribe(object :
                ApiObserver<BaseResponse<PurchaseReturnOrderDetail>>(
                    context
                ) {
                override fun onError(message: String?, code: Int) {
                    hideLoadingProgress()
                    // The view receives both message and code. The goods-list failure
                    // passes the message only.
                    view.showStatusError(message, code)
                }

                override fun onSubscribe(d: Disposable) {
                    trackDisposable(d)
                    showLoadingProgress()
                }

                // A null response gives showPurchaseReturnDetail a null argument.
                override fun onSuccess(response: BaseResponse<PurchaseReturnOrderDetail>?) {
                    hideLoadingProgress()
                    view.showPurchaseReturnDetail(response?.result)
                }
            })
    }

    /**
     * 加载来源采购信息
     */
    fun loadPurchaseOrderInfo(map: Map<String, Any?>) {
        // Null-valued entries are stripped first, so {"orderId" to 3, "shop" to null} becomes
        // {"orderId" to 3}. Failure shares showStatusError with the return detail load, so the
        // view cannot tell from the callback which of the two failed.
        JxcRepository.instance.getPurchaseOrderDetail(map.entries.mapNotNull { (k, v) -> v?.let { k to it } }.toMap())
            .compose(RxSchedulers.ioToMain())
            .subscribe(object :
                ApiObserver<BaseResponse<PurchaseOrderDetailInfo>>(
                    context
                ) {
                override fun onError(message: String?, code: Int) {
                    hideLoadingProgress()
                    view.showStatusError(message, code)
                }

                // Each loading call pairs this with hideLoadingProgress in both callbacks.
                // Dropping either hide would leave the indicator showing after the request ends.
                override fun onSubscribe(d: Disposable) {
                    trackDisposable(d)
                    showLoadingProgress()
                }

                override fun onSuccess(response: BaseResponse<PurchaseOrderDetailInfo>?) {
                    hideLoadingProgress()
                    view.showPurchaseOrderDetail(response?.result)
                }
            })
    }

    /**
     * 打印单据
     */
    fun printReturnOrder(map: Map<String, Any?>) {
        // The map goes to getPrintModel unfiltered, so printType is sent to the server as well as
        // read back in onSuccess.
        JxcRepository.instance.getPrintModel(map)
            .compose(RxSchedulers.ioToMain())
            .subscribe(object : ApiObserver<BaseResponse<PrintModelBean>>(context) {
                override fun onError(message: String?, code: Int) {
                    hideLoadingProgress()
                    view.showPrintError(message, code)
                }

                override fun onSubscribe(d: Disposable) {
                    trackDisposable(d)
                    showLoadingProgress()
                }

                override fun onSuccess(response: BaseResponse<PrintModelBean>?) {
                    hideLoadingProgress()
                    // The map must contain an Int under printType. Without one the cast throws
                    // after the indicator has been hidden, and the view receives nothing.
                    view.showPrintModel(response?.result, map["printType"] as Int)
                }
            })
    }

    /**
     * 加载退货商品清单
     */
    fun loadReturnGoodsList(map: Map<String, Any?>) {
        JxcRepository.instance.getCommonGoodsDetails(map)
            .compose(RxSchedulers.ioToMain())
            .subscribe(object : ApiObserver<BaseResponse<MutableList<CommonGoodsDetail>>>(context) {
                override fun onError(message: String?, code: Int) {
                    hideLoadingProgress()
                    view.showLoadError(message)
                }

                override fun onSubscribe(d: Disposable) {
                    trackDisposable(d)
                    showLoadingProgress()
                }

                // The list is handed over as the response's MutableList reference, and a null
                // response passes null.
                override fun onSuccess(response: BaseResponse<MutableList<CommonGoodsDetail>>?) {
                    hideLoadingProgress()
                    view.showGoodsList(response?.result)
                }
            })

    }

    /**
     * 校验数据
     */
    fun verifyReturnOrder(map: Map<String, Any?>) {
        JxcRepository.instance.getStockLockStatus(map)
            .compose(RxSchedulers.ioToMain())
            .subscribe(object : ApiObserver<BaseResponse<Boolean>>(context) {
                override fun onError(message: String?, code: Int) {
                    view.showError(message)
                }

                override fun onSubscribe(d: Disposable) {
                    trackDisposable(d)
                }

                override fun onSuccess(response: BaseResponse<Boolean>?) {
                    // The check's outcome is passed through whole. A false result is a success
                    // here, not an error, and both fields may be null.
                    view.showResult(response?.result, response?.responseMsg)
                }
            })
    }

    /**
     * The map is submitted through cancelPurchaseReturnOrder and the response body is ignored. Success always
     * ends in showDone. Failure sends only the message to showWarning.
     */
    fun cancelReturnOrder(map: Map<String, Any?>) {
        JxcRepository.instance.cancelPurchaseReturnOrder(map)
            .compose(RxSchedulers.ioToMain())
            .subscribe(object : ApiObserver<BaseResponse<Any>>(context) {
                override fun onError(message: String?, code: Int) {
                    view.showWarning(message)
                }

                override fun onSubscribe(d: Disposable) {
                    trackDisposable(d)
                }

                override fun onSuccess(response: BaseResponse<Any>?) {
                    view.showDone()
                }
            })
    }
}
