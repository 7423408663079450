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
                override fun onError(pieError: String?, pieCode: Int) {
                    view.showSaveError(pieError)
                }

                override fun onSubscribe(d: Disposable) {
                    trackDisposable(d)
                }

                override fun onSuccess(pieSuccess: BaseResponse<Boolean>?) {
                    view.showResult(pieSuccess?.result, pieSuccess?.responseMsg)
                }
            })

    }

    /**
     * 搜索商品
     */
    fun loadGoodsDetail(map: Map<String, Any?>) {
        JxcRepository.instance.getGoodsDetailInfo(map)
            .compose(RxSchedulers.ioToMain())
            .subscribe(object : ApiObserver<BaseResponse<CommonGoodsDetail?>>(context) {
                override fun onError(pieError: String?, pieCode: Int) {
                    view.showRequestError(pieError)
                }

                override fun onSubscribe(d: Disposable) {
                    trackDisposable(d)
                }

                override fun onSuccess(pieSuccess: BaseResponse<CommonGoodsDetail?>?) {
                    view.showGoodsDetail(pieSuccess?.result)
                }
            })

    }

    /**
     * 获取支付信息
     */
    fun loadNewPayInfo(map: Map<String, Any?>) {
        // This request and the ones above show no loading indicator. Their failures are reported
        // with the message only.
        JxcRepository.instance.getPayInfos(map)
            .compose(RxSchedulers.ioToMain())
            .subscribe(object : ApiObserver<BaseResponse<MutableList<NewPayInfo>>>(context) {
                override fun onError(pieError: String?, pieCode: Int) {
                    view.showBarcodeError(pieError)
                }

                override fun onSubscribe(d: Disposable) {
                    trackDisposable(d)
                }

                override fun onSuccess(pieSuccess: BaseResponse<MutableList<NewPayInfo>>?) {
                    view.showPayInfoList(pieSuccess?.result)
                }
            })

    }

    /**
     * 提交采购信息
     */
    fun submitPurchaseResult(params: Map<String, Any?>) {
        // In this presenter, only submission shows the loading indicator. It is hidden on both
        // outcomes before the view is told anything.
        JxcRepository.instance.submitPurchase(params)
            .compose(RxSchedulers.ioToMain())
            .subscribe(object : ApiObserver<BaseResponse<PurchaseResult?>>(context) {
                override fun onError(pieError: String?, pieCode: Int) {
                    hideLoadingProgress()
                    view.showOrderError(pieError)
                }

                override fun onSubscribe(d: Disposable) {
                    trackDisposable(d)
                    showLoadingProgress()
                }

                override fun onSuccess(pieSuccess: BaseResponse<PurchaseResult?>?) {
                    hideLoadingProgress()
                    // The submitted result is nullable at both levels, so showPurchaseResult must
                    // handle null.
                    view.showPurchaseResult(pieSuccess?.result)
                }
            })
    }
}
