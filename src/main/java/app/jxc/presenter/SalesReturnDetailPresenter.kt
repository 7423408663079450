/*
 * Presenter for a sales return detail screen, reporting to SalesReturnDetailView, that deletes a
 * return order, checks the stock lock, and loads goods details, the related sales order, a print
 * model and the return detail. Each request goes through JxcRepository.api with
 * RxSchedulers.ioToMain and passes its Disposable to attachDisposable. The four load methods pair
 * showLoading on subscribe with dismissLoading on error and on success, always before the view
 * callback, while deleteReturnOrder and checkStockLock show nothing. Each call reports failure
 * through its own view method, some keeping the error code and some not.
 */
package app.jxc.presenter

import api.JxcRepository
import app.jxc.base.BaseSalesReturnDetailPresenter
import app.jxc.base.SalesReturnDetailView
import network.ApiObserver
import network.RxSchedulers
import com.melbebex.android.jxc.bean.goods.CommonGoodsDetail
import com.melbebex.android.jxc.bean.print.PrintModelBean
import com.melbebex.android.jxc.bean.sales.SalesOrderDetail
import com.melbebex.android.jxc.bean.sales.SalesReturnOrderDetail
import com.melbebex.jxc.library.base.BaseResponse
import io.reactivex.disposables.Disposable

//销售订单: 销售退货
class SalesReturnDetailPresenter(val view: SalesReturnDetailView) : BaseSalesReturnDetailPresenter() {

    /**
     * Sends the id to deleteSalesReturnOrder and ignores the response body, so any delivered response is
     * reported as success. Unlike the loads below, no progress is shown.
     */
    fun deleteReturnOrder(id: String) {
        JxcRepository.api.deleteSalesReturnOrder(id)
            .compose(RxSchedulers.ioToMain())
            .subscribe(object : ApiObserver<BaseResponse<Any>>(context) {
                override fun onError(message: String?, code: Int) = view.showErrorMessage(message)
                override fun onSubscribe(d: Disposable) = attachDisposable(d)
                override fun onNext(response: BaseResponse<Any>?) = view.showEmptyError()
            })
    }

    /**
     * As in the other presenters, result and responseMsg reach checkLockSuccess separately, and
     * errors reach showMessage with the message only.
     */
    fun checkStockLock(map: Map<String, Any?>) {
        JxcRepository.api.getStockLockStatus(map)
            .compose(RxSchedulers.ioToMain())
            .subscribe(object : ApiObserver<BaseResponse<Boolean>>(context) {
                override fun onError(message: String?, code: Int) = view.showMessage(message)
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
                    view.showWarning(message)
                }

                override fun onSubscribe(d: Disposable) {
                    attachDisposable(d)
                    showLoading()
                }

                override fun onNext(response: BaseResponse<List<CommonGoodsDetail>>?) {
                    dismissLoading()
                    // The goods list is copied into a new MutableList with nullable elements
                    // before it reaches onGoodsLoaded; a null response or result becomes null.
                    view.onGoodsLoaded(response?.result?.toMutableList<CommonGoodsDetail?>())
                }
            })
    }

    fun loadSalesOrder(map: Map<String, Any?>) {
        JxcRepository.api.getSalesOrderDetail(map)
            .compose(RxSchedulers.ioToMain())
            .subscribe(object : ApiObserver<BaseResponse<SalesOrderDetail>>(context) {
                // Unlike loadGoodsDetails and loadPrintModel, this failure path keeps the error
                // code for showErrorToast.
                override fun onError(message: String?, code: Int) {
                    dismissLoading()
                    view.showErrorToast(message, code)
                }

                override fun onSubscribe(d: Disposable) {
                    attachDisposable(d)
                    showLoading()
                }

                override fun onNext(response: BaseResponse<SalesOrderDetail>?) {
                    dismissLoading()
                    view.onSalesOrderLoaded(response?.result)
                }
            })
    }

    /**
     * printType is read from the map only when the response arrives, not when the request is sent,
     * so the map must still hold it at that point.
     */
    fun loadPrintModel(map: Map<String, Any?>) {
        JxcRepository.api.getPrintModel(map)
            .compose(RxSchedulers.ioToMain())
            .subscribe(object : ApiObserver<BaseResponse<PrintModelBean>>(context) {
                override fun onError(message: String?, code: Int) {
                    dismissLoading()
                    // A print model failure reaches showEmptyToast with the message only.
                    view.showEmptyToast(message)
                }

                override fun onSubscribe(d: Disposable) {
                    attachDisposable(d)
                    showLoading()
                }

                override fun onNext(response: BaseResponse<PrintModelBean>?) {
                    dismissLoading()
                    val bean = response?.result
                    // "printType" must be present in the caller's map as an Int. Otherwise the
                    // cast throws here, after dismissLoading has run, and the fetched bean never
                    // reaches the view.
                    val printType = map["printType"] as Int
                    view.onPrintModelLoaded(bean, printType)
                }
            })
    }

    /**
     * Takes a bare id rather than a parameter map. The loaded detail, or null, goes to
     * onOrderDetailLoaded, and failures go to showError along with their code.
     */
    fun loadReturnDetail(id: String) {
        JxcRepository.api.getSalesReturnDetail(id)
            .compose(RxSchedulers.ioToMain())
            .subscribe(object : ApiObserver<BaseResponse<SalesReturnOrderDetail>>(context) {
                override fun onError(message: String?, code: Int) {
                    dismissLoading()
                    view.showError(message, code)
                }

                override fun onSubscribe(d: Disposable) {
                    attachDisposable(d)
                    showLoading()
                }

                override fun onNext(response: BaseResponse<SalesReturnOrderDetail>?) {
                    dismissLoading()
                    view.onOrderDetailLoaded(response?.result)
                }
            })
    }
}
