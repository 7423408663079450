/*
 * Drives a purchase order detail screen: it fetches the order, its goods lines and a print
 * template, checks a stock lock status and submits the order. Each method builds one repository
 * call, subscribes an ApiObserver, registers the subscription with trackDisposable and routes the
 * result or error to a PurchaseOrderDetailView method. The detail, print and goods calls show a
 * loading indicator when subscribed and hide it on either outcome. The verify and save calls run
 * without it.
 */
package presenter.purchase

import api.JxcRepository
import com.melbebex.android.jxc.bean.goods.CommonGoodsDetail
import com.melbebex.android.jxc.bean.print.PrintModelBean
import com.melbebex.android.jxc.bean.purchase.order.PurchaseOrderDetailInfo
import com.melbebex.jxc.library.base.BaseResponse
import contract.purchase.PurchaseOrderDetailPresenterBase
import contract.purchase.PurchaseOrderDetailView
import io.reactivex.disposables.Disposable
import network.ApiObserver
import network.RxSchedulers

/**
 * 进货单
 */
class PurchaseOrderPresenter(val view: PurchaseOrderDetailView) :
    PurchaseOrderDetailPresenterBase() {

    /**
     * 加载采购单详情
     */
    fun loadPurchaseOrderDetail(map: Map<String, Any?>) {
        // Entries whose value is null are dropped before the call, so {"id" to 7, "remark" to
        // null} reaches the repository as {"id" to 7}. The other methods pass their map with nulls
        // intact.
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

                // Progress shown here is hidden in both onError and onSuccess. A new exit path
                // that skipped hideLoadingProgress would leave the indicator up after the request
                // ends.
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
     * 打印进货单
     */
    fun printOrder(map: Map<String, Any?>) {
        JxcRepository.instance.getPrintModel(map)
            .compose(RxSchedulers.ioToMain())
            .subscribe(object : ApiObserver<BaseResponse<PrintModelBean>>(context) {
                override fun onError(message: String?, code: Int) {
                    hideLoadingProgress()
                    view.showLoadError(message)
                }

                override fun onSubscribe(d: Disposable) {
                    trackDisposable(d)
                    showLoadingProgress()
                }

                override fun onSuccess(response: BaseResponse<PrintModelBean>?) {
                    hideLoadingProgress()
                    // The caller's map must hold an Int under printType. A missing key or another
                    // type makes the cast throw inside onSuccess, after the indicator is already
                    // hidden, and showPrintModel is then never reached.
                    view.showPrintModel(response?.result, map["printType"] as Int)
                }
            })
    }

    /**
     * 加载明细详情
     */
    fun loadGoodsList(map: Map<String, Any?>) {
        JxcRepository.instance.getCommonGoodsDetails(map)
            .compose(RxSchedulers.ioToMain())
            .subscribe(object : ApiObserver<BaseResponse<MutableList<CommonGoodsDetail>>>(context) {
                // Goods-list failures go to showWarning with the message only, while a detail
                // failure also passes the code.
                override fun onError(message: String?, code: Int) {
                    hideLoadingProgress()
                    view.showWarning(message)
                }

                override fun onSubscribe(d: Disposable) {
                    trackDisposable(d)
                    showLoadingProgress()
                }

                override fun onSuccess(response: BaseResponse<MutableList<CommonGoodsDetail>>?) {
                    hideLoadingProgress()
                    view.showGoodsList(response?.result)
                }
            })
    }

    /**
     * 校验单据信息
     */
    fun verifyOrder(map: Map<String, Any?>) {
        // Only the outcome is reported: the Boolean result and the server message go to
        // showResult, and either may be null. A false result counts as a success here, and no
        // loading indicator is shown for this check.
        JxcRepository.instance.getStockLockStatus(map)
            .compose(RxSchedulers.ioToMain())
            .subscribe(object : ApiObserver<BaseResponse<Boolean>>(context) {
                override fun onError(message: String?, code: Int) {
                    view.showMessage(message)
                }

                override fun onSubscribe(d: Disposable) {
                    trackDisposable(d)
                }

                override fun onSuccess(response: BaseResponse<Boolean>?) {
                    view.showResult(response?.result, response?.responseMsg)
                }
            })
    }

    /**
     * 保存单据
     */
    fun saveOrder(map: Map<String, Any?>) {
        // Runs without a loading indicator, and a failure passes the message only, without the
        // code.
        JxcRepository.instance.cancelPurchaseOrder(map)
            .compose(RxSchedulers.ioToMain())
            .subscribe(object : ApiObserver<BaseResponse<Any>>(context) {
                override fun onError(message: String?, code: Int) {
                    view.showError(message)
                }

                override fun onSubscribe(d: Disposable) {
                    trackDisposable(d)
                }

                // The response body is ignored. Any successful reply, whatever it holds, ends in
                // showEmpty.
                override fun onSuccess(response: BaseResponse<Any>?) {
                    view.showEmpty()
                }
            })
    }
}
