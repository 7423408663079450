/*
 * Backs a goods detail screen during purchasing: a stock-lock check, a goods lookup, the list of
 * payment methods and the final purchase submission. Each method sends its map through one
 * JxcRepository call and maps success and failure to its own GoodsDetailView methods, so the view
 * can tell which request failed. Only submitPurchaseResult shows a loading indicator, from
 * subscription until either outcome.
 */
package presenter.purchase

import api.JxcRepository
import com.melbebex.android.jxc.bean.goods.CommonGoodsDetail
import com.melbebex.android.jxc.bean.purchase.PurchaseResult
import com.melbebex.android.jxc.bean.vip.NewPayInfo
import com.melbebex.jxc.library.base.BaseResponse
import contract.purchase.GoodsDetailPresenterBase
import contract.purchase.GoodsDetailView
import io.reactivex.disposables.Disposable
import network.ApiObserver
import network.RxSchedulers

class PurchaseResultPresenter(val view: GoodsDetailView) : GoodsDetailPresenterBase() {

    /**
     * The map goes through getStockLockStatus. The view receives the Boolean result and the server
     * message, and either may be null.
     */
    fun saveRemark(map: Map<String, Any?>) {
        JxcRepository.instance.getStockLockStatus(map)
            .compose(RxSchedulers.ioToMain())
            .subscribe(object : ApiObserver<BaseResponse<Boolean>>(context) {
                override fun onError(message: String?, code: Int) {
                    view.showSaveError(message)
                }

                override fun onSubscribe(d: Disposable) {
                    trackDisposable(d)
                }

                // The Boolean is passed on as it is, so this method does not treat false as an
                // error.
                override fun onSuccess(response: BaseResponse<Boolean>?) {
                    view.showResult(response?.result, response?.responseMsg)
                }
            })

    }

    /**
     * 搜索商品
     */
    fun loadGoodsDetail(map: Map<String, Any?>) {
        // The result type is nullable, so showGoodsDetail can receive null both when the response
        // is null and when the server sends no goods.
        JxcRepository.instance.getGoodsDetailInfo(map)
            .compose(RxSchedulers.ioToMain())
            .subscribe(object : ApiObserver<BaseResponse<CommonGoodsDetail?>>(context) {
                override fun onError(message: String?, code: Int) {
                    view.showRequestError(message)
                }

                override fun onSubscribe(d: Disposable) {
                    trackDisposable(d)
                }

                override fun onSuccess(response: BaseResponse<CommonGoodsDetail?>?) {
                    view.showGoodsDetail(response?.result)
                }
            })

    }

    /**
     * 获取支付信息
     */
    fun loadNewPayInfo(map: Map<String, Any?>) {
        JxcRepository.instance.getPayInfos(map)
            .compose(RxSchedulers.ioToMain())
            .subscribe(object : ApiObserver<BaseResponse<MutableList<NewPayInfo>>>(context) {
                override fun onError(message: String?, code: Int) {
                    // A payment info failure arrives at showBarcodeError with the message only. No
                    // other call in this class uses that handler.
                    view.showBarcodeError(message)
                }

                override fun onSubscribe(d: Disposable) {
                    trackDisposable(d)
                }

                override fun onSuccess(response: BaseResponse<MutableList<NewPayInfo>>?) {
                    view.showPayInfoList(response?.result)
                }
            })

    }

    /**
     * 提交采购信息
     */
    fun submitPurchaseResult(params: Map<String, Any?>) {
        JxcRepository.instance.submitPurchase(params)
            .compose(RxSchedulers.ioToMain())
            .subscribe(object : ApiObserver<BaseResponse<PurchaseResult?>>(context) {
                // Failure sends only the message, and the code is dropped.
                override fun onError(message: String?, code: Int) {
                    hideLoadingProgress()
                    view.showOrderError(message)
                }

                // The indicator raised here is lowered in both onError and onSuccess, so a
                // submission leaves it up only while the request is pending.
                override fun onSubscribe(d: Disposable) {
                    trackDisposable(d)
                    showLoadingProgress()
                }

                override fun onSuccess(response: BaseResponse<PurchaseResult?>?) {
                    hideLoadingProgress()
                    // The PurchaseResult may be null, either from a null response or from a null
                    // result field.
                    view.showPurchaseResult(response?.result)
                }
            })
    }
}
