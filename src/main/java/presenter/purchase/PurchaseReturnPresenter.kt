/*
 * Backs the purchase return entry screen: it looks up goods, submits the return, runs a stock-lock
 * check and fetches payment methods, each through one JxcRepository call. Results and failures
 * reach their own PurchaseReturnView methods, and every subscription goes to trackDisposable. Only
 * the submission shows a loading indicator.
 */
package presenter.purchase

import api.JxcRepository
import com.melbebex.android.jxc.bean.goods.CommonGoodsDetail
import com.melbebex.android.jxc.bean.purchase.returns.PurchaseReturnInfo
import com.melbebex.android.jxc.bean.vip.NewPayInfo
import com.melbebex.jxc.library.base.BaseResponse
import contract.purchase.PurchaseReturnPresenterBase
import contract.purchase.PurchaseReturnView
import io.reactivex.disposables.Disposable
import network.ApiObserver
import network.RxSchedulers

class PurchaseReturnPresenter(val view: PurchaseReturnView) :
    PurchaseReturnPresenterBase() {

    /**
     * 加载商品信息明细
     */
    fun loadReturnGoodsDetail(map: Map<String, Any?>) {
        // The lookup uses getCommonGoodsInfo, which yields a single CommonGoodsDetail rather than
        // the list that the detail presenters load.
        JxcRepository.instance.getCommonGoodsInfo(map)
            .compose(RxSchedulers.ioToMain())
            .subscribe(object : ApiObserver<BaseResponse<CommonGoodsDetail>>(context) {
                override fun onError(message: String?, code: Int) {
                    view.showLoadError(message)
                }

                override fun onSubscribe(d: Disposable) {
                    trackDisposable(d)
                }

                override fun onSuccess(response: BaseResponse<CommonGoodsDetail>?) {
                    view.showGoodsDetail(response?.result)
                }

            })
    }

    /**
     * Submits the map through submitPurchaseReturn. The loading indicator stays up from
     * subscription until either callback hides it, and the resulting PurchaseReturnInfo, possibly
     * null, goes to showPurchaseReturn.
     */
    fun loadReturnDetail(map: Map<String, Any?>) {
        JxcRepository.instance.submitPurchaseReturn(map)
            .compose(RxSchedulers.ioToMain())
            .subscribe(object : ApiObserver<BaseResponse<PurchaseReturnInfo>>(context) {
                // Failure hides the indicator first, the same as onSuccess does, then sends only
                // the message to showWarning.
                override fun onError(message: String?, code: Int) {
                    hideLoadingProgress()
                    view.showWarning(message)
                }

                override fun onSubscribe(d: Disposable) {
                    trackDisposable(d)
                    showLoadingProgress()
                }

                override fun onSuccess(response: BaseResponse<PurchaseReturnInfo>?) {
                    hideLoadingProgress()
                    view.showPurchaseReturn(response?.result)
                }
            })
    }

    /**
     * Sends the map to getStockLockStatus and reports its Boolean and message through showResult,
     * where a false result counts as a success. Failures reported by ApiObserver go to showMessage
     * with the message only.
     */
    fun saveReturnInfo(map: Map<String, Any?>) {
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
     * 获取支付信息
     */
    fun loadPayInfo(map: Map<String, Any?>) {
        // Payment methods arrive as a nullable MutableList passed straight to showPayInfos.
        // Failures carry only the message to showPayError.
        JxcRepository.instance.getPayInfos(map)
            .compose(RxSchedulers.ioToMain())
            .subscribe(object : ApiObserver<BaseResponse<MutableList<NewPayInfo>>>(context) {
                override fun onError(message: String?, code: Int) {
                    view.showPayError(message)
                }

                override fun onSubscribe(d: Disposable) {
                    trackDisposable(d)
                }

                override fun onSuccess(response: BaseResponse<MutableList<NewPayInfo>>?) {
                    view.showPayInfos(response?.result)
                }

            })
    }
}
