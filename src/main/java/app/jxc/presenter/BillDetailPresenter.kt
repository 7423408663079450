/*
 * Presenter for a sales order detail screen that calls the delete, stock lock, goods detail, order
 * detail and print model endpoints and reports each outcome to the SalesOrderDetailView it was
 * built with. Every method builds the request from JxcRepository.api, composes
 * RxSchedulers.ioToMain, and subscribes an ApiObserver created with the base class's context,
 * whose onSubscribe hands the Disposable to attachDisposable. The three load methods pair
 * showLoading on subscribe with dismissLoading on both error and success, always before the view
 * callback, so the callback runs with the indicator already dismissed. Results are forwarded as
 * nullable values, leaving the view to decide what a missing result means.
 */
package app.jxc.presenter

import api.JxcRepository
import app.jxc.base.BaseBillDetailPresenter
import app.jxc.base.SalesOrderDetailView
import network.ApiObserver
import network.RxSchedulers
import com.melbebex.android.jxc.bean.goods.CommonGoodsDetail
import com.melbebex.android.jxc.bean.print.PrintModelBean
import com.melbebex.android.jxc.bean.sales.SalesOrderDetail
import com.melbebex.jxc.library.base.BaseResponse
import io.reactivex.disposables.Disposable

class BillDetailPresenter(val view: SalesOrderDetailView) : BaseBillDetailPresenter() {

    fun deleteOrder(id: String) {
        // Sends the id to deleteSalesOrder and never reads the response body, so any delivered
        // response counts as success. No progress is shown for this call.
        JxcRepository.api.deleteSalesOrder(id)
            .compose(RxSchedulers.ioToMain())
            .subscribe(object : ApiObserver<BaseResponse<Any>>(context) {
                override fun onError(message: String?, code: Int) = view.onDiscardFailed(message)
                override fun onSubscribe(d: Disposable) = attachDisposable(d)
                override fun onNext(response: BaseResponse<Any>?) = view.onDiscardSuccess()
            })
    }

    /**
     * No progress is shown here. result and responseMsg go to checkLockSuccess as separate values,
     * so the server's message still arrives when result is false or null; both are null if the
     * response itself is null. Failures reach onCheckLockFailed with the message only.
     */
    fun checkStockLock(map: Map<String, Any?>) {
        JxcRepository.api.getStockLockStatus(map)
            .compose(RxSchedulers.ioToMain())
            .subscribe(object : ApiObserver<BaseResponse<Boolean>>(context) {
                override fun onError(message: String?, code: Int) = view.onCheckLockFailed(message)
                override fun onSubscribe(d: Disposable) = attachDisposable(d)
                override fun onNext(response: BaseResponse<Boolean>?) {
                    view.checkLockSuccess(response?.result, response?.responseMsg)
                }
            })
    }

    fun loadGoodsDetails(map: Map<String, Any?>) {
        JxcRepository.api.getCommonGoodsDetails(map)
            .compose(RxSchedulers.ioToMain())
            .subscribe(object : ApiObserver<BaseResponse<List<CommonGoodsDetail>>>(context) {
                override fun onError(message: String?, code: Int) {
                    dismissLoading()
                    view.onGetGoodsDetailsFailed(message)
                }

                override fun onSubscribe(d: Disposable) {
                    attachDisposable(d)
                    showLoading()
                }

                override fun onNext(response: BaseResponse<List<CommonGoodsDetail>>?) {
                    dismissLoading()
                    // toMutableList copies the result into a new list typed with nullable
                    // elements, so the view gets its own changeable list; a null response or
                    // result gives null instead of an empty list.
                    view.onGetGoodsDetailsSuccess(response?.result?.toMutableList<CommonGoodsDetail?>())
                }
            })
    }

    fun loadSalesOrder(map: Map<String, Any?>) {
        JxcRepository.api.getSalesOrderDetail(map)
            .compose(RxSchedulers.ioToMain())
            .subscribe(object : ApiObserver<BaseResponse<SalesOrderDetail>>(context) {
                override fun onError(message: String?, code: Int) {
                    dismissLoading()
                    // This is the only failure callback in this presenter that also receives the
                    // error code.
                    view.onGetOrderDetailFailed(message, code)
                }

                override fun onSubscribe(d: Disposable) {
                    attachDisposable(d)
                    showLoading()
                }

                override fun onNext(response: BaseResponse<SalesOrderDetail>?) {
                    dismissLoading()
                    view.onGetOrderDetailSuccess(response?.result)
                }
            })
    }

    fun loadPrintModel(map: Map<String, Any?>) {
        JxcRepository.api.getPrintModel(map)
            .compose(RxSchedulers.ioToMain())
            .subscribe(object : ApiObserver<BaseResponse<PrintModelBean>>(context) {
                override fun onError(message: String?, code: Int) {
                    dismissLoading()
                    view.onGetPrintModelFailed(message)
                }

                override fun onSubscribe(d: Disposable) {
                    attachDisposable(d)
                    showLoading()
                }

                override fun onNext(response: BaseResponse<PrintModelBean>?) {
                    dismissLoading()
                    val bean = response?.result
                    // The caller's map must hold "printType" as an Int, or the cast throws after
                    // dismissLoading has already run; reading it from the request map tells the
                    // view which print type the model was fetched for.
                    val printType = map["printType"] as Int
                    view.onGetPrintModelSuccess(bean, printType)
                }
            })
    }
}
