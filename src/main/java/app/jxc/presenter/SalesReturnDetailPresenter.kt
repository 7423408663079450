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
     * Sends the id to removeById and ignores the response body, so any delivered response is
     * reported as success. Unlike the loads below, no progress is shown.
     */
    fun loadDetail(id: String) {
        JxcRepository.api.removeById(id)
            .compose(RxSchedulers.ioToMain())
            .subscribe(object : ApiObserver<BaseResponse<Any>>(context) {
                override fun onError(message: String?, code: Int) = view.showDetailError(message)
                override fun onSubscribe(d: Disposable) = attachDisposable(d)
                override fun onNext(response: BaseResponse<Any>?) = view.showDetailSuccess()
            })
    }

    fun submitForm(map: Map<String, Any>) {
        // Result and responseMsg go to the view unchecked, so either may be null.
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

    fun loadGoodsDetails(map: Map<String, Any>) {
        JxcRepository.api.getCommonGoodsDetails(map)
            .compose(RxSchedulers.ioToMain())
            .subscribe(object : ApiObserver<BaseResponse<List<CommonGoodsDetail>>>(context) {
                override fun onError(message: String?, code: Int) {
                    closeProgress()
                    view.showGoodsError(message)
                }

                override fun onSubscribe(d: Disposable) {
                    attachDisposable(d)
                    // The subscription is registered before progress opens. Progress is closed in
                    // both onError and onNext before the view is called.
                    openProgress()
                }

                override fun onNext(response: BaseResponse<List<CommonGoodsDetail>>?) {
                    closeProgress()
                    view.showGoods(response?.result)
                }
            })
    }

    fun loadSalesOrder(map: Map<String, Any>) {
        JxcRepository.api.getSalesOrderDetail(map)
            .compose(RxSchedulers.ioToMain())
            .subscribe(object : ApiObserver<BaseResponse<SalesOrderDetail>>(context) {
                override fun onError(message: String?, code: Int) {
                    closeProgress()
                    // Order and return-detail errors forward the code with the message, while
                    // goods and print errors forward only the message.
                    view.showOrderError(message, code)
                }

                override fun onSubscribe(d: Disposable) {
                    attachDisposable(d)
                    openProgress()
                }

                override fun onNext(response: BaseResponse<SalesOrderDetail>?) {
                    closeProgress()
                    view.showOrder(response?.result)
                }
            })
    }

    fun loadPrintModel(map: Map<String, Any>) {
        JxcRepository.api.getPrintModel(map)
            .compose(RxSchedulers.ioToMain())
            .subscribe(object : ApiObserver<BaseResponse<PrintModelBean>>(context) {
                override fun onError(message: String?, code: Int) {
                    closeProgress()
                    view.showPrintError(message)
                }

                override fun onSubscribe(d: Disposable) {
                    attachDisposable(d)
                    openProgress()
                }

                override fun onNext(response: BaseResponse<PrintModelBean>?) {
                    closeProgress()
                    val bean = response?.result
                    // "printType" must be present in the caller's map as an Int. Otherwise the
                    // cast throws here, after closeProgress has run, and the fetched bean never
                    // reaches the view.
                    val printType = map["printType"] as Int
                    view.showPrint(bean, printType)
                }
            })
    }

    fun loadReturnDetail(id: String) {
        // Takes the id directly instead of a parameter map. Progress follows the same rule as the
        // loads above: it opens on subscribe and closes on error or result.
        JxcRepository.api.getSalesReturnDetail(id)
            .compose(RxSchedulers.ioToMain())
            .subscribe(object : ApiObserver<BaseResponse<SalesReturnOrderDetail>>(context) {
                override fun onError(message: String?, code: Int) {
                    closeProgress()
                    view.showReturnDetailError(message, code)
                }

                override fun onSubscribe(d: Disposable) {
                    attachDisposable(d)
                    openProgress()
                }

                override fun onNext(response: BaseResponse<SalesReturnOrderDetail>?) {
                    closeProgress()
                    // Null is passed when the response or its result is missing.
                    view.showReturnDetail(response?.result)
                }
            })
    }
}
