package app.jxc.presenter

import api.JxcRepository
import app.jxc.base.BaseReturnSubmitPresenter
import app.jxc.base.SalesReturnView
import network.ApiObserver
import network.RxSchedulers
import com.melbebex.android.jxc.bean.goods.CommonGoodsDetail
import com.melbebex.android.jxc.bean.sales.SalesReturnResult
import com.melbebex.android.jxc.bean.vip.NewPayInfo
import com.melbebex.jxc.library.base.BaseResponse
import com.google.gson.JsonObject
import io.reactivex.disposables.Disposable

// 销售退货
class ReturnSubmitPresenter(val view: SalesReturnView) : BaseReturnSubmitPresenter() {

    fun submitForm(map: Map<String, Any>) {
        // Result and responseMsg are forwarded as they are, and either may be null.
        JxcRepository.api.checkAvailability(map)
            .compose(RxSchedulers.ioToMain())
            .subscribe(object : ApiObserver<BaseResponse<Boolean>>(context) {
                override fun onError(message: String?, code: Int) = view.showSubmitError(message)
                override fun onSubscribe(d: Disposable) = attachDisposable(d)
                override fun onNext(response: BaseResponse<Boolean>?) {
                    view.onSubmitResult(response?.result, response?.responseMsg)
                }
            })
    }

    fun loadPayInfo(map: Map<String, Any>) {
        // No progress is shown for this request, and errors go to showPayInfoError with only the
        // message.
        JxcRepository.api.getPayInfos(map)
            .compose(RxSchedulers.ioToMain())
            .subscribe(object : ApiObserver<BaseResponse<List<NewPayInfo>>>(context) {
                override fun onError(message: String?, code: Int) = view.showPayInfoError(message)
                override fun onSubscribe(d: Disposable) = attachDisposable(d)
                override fun onNext(response: BaseResponse<List<NewPayInfo>>?) =
                    view.showPayInfos(response?.result)
            })
    }

    fun loadGoodsDetail(map: Map<String, Any>) {
        // Uses the single-item lookup, so the view gets one CommonGoodsDetail or null rather than
        // a list.
        JxcRepository.api.getGoodsDetailByParams(map)
            .compose(RxSchedulers.ioToMain())
            .subscribe(object : ApiObserver<BaseResponse<CommonGoodsDetail>>(context) {
                override fun onError(message: String?, code: Int) {
                    view.showGoodsError(message)
                }

                override fun onSubscribe(d: Disposable) = attachDisposable(d)
                override fun onNext(response: BaseResponse<CommonGoodsDetail>?) =
                    view.showGoodsDetail(response?.result)
            })
    }

    fun submitReturn(jsonObject: JsonObject) {
        // Only the return submission shows progress here. Progress opens after the subscription is
        // registered and is closed on both error and success before the view is called.
        JxcRepository.api.submitSalesReturn(jsonObject)
            .compose(RxSchedulers.ioToMain())
            .subscribe(object : ApiObserver<BaseResponse<SalesReturnResult>>(context) {
                override fun onError(message: String?, code: Int) {
                    closeProgress()
                    view.showReturnError(message)
                }

                override fun onSubscribe(d: Disposable) {
                    attachDisposable(d)
                    openProgress()
                }

                override fun onNext(response: BaseResponse<SalesReturnResult>?) {
                    closeProgress()
                    // A missing response or result is passed to showReturnResult as null.
                    view.showReturnResult(response?.result)
                }
            })
    }
}
