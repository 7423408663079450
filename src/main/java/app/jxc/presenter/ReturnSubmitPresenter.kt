/*
 * Presenter for a sales return screen that checks the stock lock, loads pay infos and goods
 * details, and submits a return built as a Gson JsonObject, reporting each outcome to
 * SalesReturnView. Each call goes through JxcRepository.api with RxSchedulers.ioToMain and
 * registers its Disposable via attachDisposable. Only submitReturn shows progress, with
 * showLoading on subscribe and dismissLoading on error and on success, in both cases before the
 * view is told. Failures of the four calls go to four different view methods, showWarning,
 * showHint, showMessage and showErrorMessage, each receiving only the message.
 */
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

    /**
     * The error code is dropped. result and responseMsg go to checkLockSuccess separately, so a
     * false result can still come with the server's message.
     */
    fun checkStockLock(map: Map<String, Any?>) {
        JxcRepository.api.getStockLockStatus(map)
            .compose(RxSchedulers.ioToMain())
            .subscribe(object : ApiObserver<BaseResponse<Boolean>>(context) {
                override fun onError(message: String?, code: Int) = view.showWarning(message)
                override fun onSubscribe(d: Disposable) = attachDisposable(d)
                override fun onNext(response: BaseResponse<Boolean>?) {
                    view.checkLockSuccess(response?.result, response?.responseMsg)
                }
            })
    }

    fun getPayInfoList(map: Map<String, Any?>) {
        // No progress is shown for this request, and errors go to showHint with only the
        // message.
        JxcRepository.api.getPayInfos(map)
            .compose(RxSchedulers.ioToMain())
            .subscribe(object : ApiObserver<BaseResponse<List<NewPayInfo>>>(context) {
                override fun onError(message: String?, code: Int) = view.showHint(message)
                override fun onSubscribe(d: Disposable) = attachDisposable(d)
                // The list is copied into a new MutableList for the view, or null is passed when
                // the response or its result is missing.
                override fun onNext(response: BaseResponse<List<NewPayInfo>>?) =
                    view.onPayInfoLoaded(response?.result?.toMutableList())
            })
    }

    /**
     * Unlike submitReturn, no progress is shown; the goods detail is forwarded as is, null
     * included.
     */
    fun getGoodsDetail(map: Map<String, Any?>) {
        JxcRepository.api.getGoodsDetailInfo(map)
            .compose(RxSchedulers.ioToMain())
            .subscribe(object : ApiObserver<BaseResponse<CommonGoodsDetail>>(context) {
                override fun onError(message: String?, code: Int) {
                    view.showMessage(message)
                }

                override fun onSubscribe(d: Disposable) = attachDisposable(d)
                override fun onNext(response: BaseResponse<CommonGoodsDetail>?) =
                    view.getSalesReturnGoodsDetailSuccess(response?.result)
            })
    }

    /**
     * The JsonObject is sent exactly as the caller built it, and this method adds no fields.
     */
    fun submitReturn(jsonObject: JsonObject) {
        JxcRepository.api.submitSalesReturn(jsonObject)
            .compose(RxSchedulers.ioToMain())
            .subscribe(object : ApiObserver<BaseResponse<SalesReturnResult>>(context) {
                override fun onError(message: String?, code: Int) {
                    dismissLoading()
                    view.showErrorMessage(message)
                }

                override fun onSubscribe(d: Disposable) {
                    attachDisposable(d)
                    showLoading()
                }

                override fun onNext(response: BaseResponse<SalesReturnResult>?) {
                    dismissLoading()
                    // A missing response or result is passed to onSubmitSuccess as null.
                    view.onSubmitSuccess(response?.result)
                }
            })
    }
}
