/*
 * Loads a sales return order's detail or a print template from the repository, running the request
 * on an IO thread and delivering the result to the PrintView on the main thread. Each request
 * registers its disposable with the base presenter and shows loading when it starts. Success and
 * failure both hide loading before reporting to the view.
 */
package app.jxc.presenter

import api.JxcRepository
import contract.BasePresenter
import contract.PrintView
import com.melbebex.android.jxc.bean.print.PrintModelBean
import com.melbebex.android.jxc.bean.sales.SalesReturnOrderDetail
import com.melbebex.jxc.library.base.BaseResponse
import io.reactivex.disposables.Disposable
import network.ApiObserver
import network.RxSchedulers

class PrintDataPresenter(val view: PrintView) : BasePresenter() {

    //销售退货单详情
    fun fetchSalesReturnDetail(id: String) {
        JxcRepository.api
            .getSalesReturnDetail(id)
            .compose(RxSchedulers.ioToMain())
            .subscribe(object : ApiObserver<BaseResponse<SalesReturnOrderDetail>>(getContext()) {

                override fun onStart(d: Disposable) {
                    addDisposable(d)
                    showLoading()
                }

                override fun onSuccess(t: BaseResponse<SalesReturnOrderDetail>?) {
                    hideLoading()
                    // A null response or result is passed on as null, so the view must accept it.
                    view.renderPrintLayout(t?.result)
                }

                override fun onFailure(errorMsg: String, errorCode: Int) {
                    hideLoading()
                    view.showPrintDataError(errorMsg, errorCode)
                }
            })
    }

    //获取打印模板
    fun fetchPrintModel(map: Map<String, Any?>) {
        JxcRepository.api
            .getPrintModel(map)
            .compose(RxSchedulers.ioToMain())
            .subscribe(object : ApiObserver<BaseResponse<PrintModelBean?>>(getContext()) {

                override fun onStart(d: Disposable) {
                    addDisposable(d)
                    showLoading()
                }

                override fun onSuccess(t: BaseResponse<PrintModelBean?>?) {
                    hideLoading()
                    val data = t?.result
                    // The request map must hold printType as an Int: a missing or differently
                    // typed value throws here, inside the success callback.
                    val type = map["printType"] as Int
                    view.showPrintModel(data, type)
                }

                override fun onFailure(errorMsg: String, errorCode: Int) {
                    hideLoading()
                    // Unlike the detail request, this one drops the error code and shows only the
                    // message.
                    view.showMessage(errorMsg)
                }
            })
    }
}
