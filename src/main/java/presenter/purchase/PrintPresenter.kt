/*
 * Fetches the two things a purchase-return print needs: a template and the return order. Each call
 * goes through JxcRepository, works on io with results on the main thread, shows the loading
 * indicator until success or error, and tracks its subscription with trackDisposable. The
 * presenter holds nothing that links the two calls, so the view makes them in turn and puts
 * template and order together itself.
 */
package presenter.purchase

import api.JxcRepository
import com.melbebex.android.jxc.bean.print.PrintModelBean
import com.melbebex.android.jxc.bean.purchase.returns.PurchaseReturnOrderDetail
import com.melbebex.jxc.library.base.BaseResponse
import contract.purchase.PrintPresenterBase
import contract.purchase.PrintView
import io.reactivex.disposables.Disposable
import network.ApiObserver
import network.RxSchedulers

/**
 * Printing from the purchase-return-done screen (PurchaseReturnSuccessActivity): first the default
 * template (getPrintTemplate), then the return order it is filled with (getPrintModel).
 */
class PrintPresenter(val view: PrintView) : PrintPresenterBase() {

    /** The print templates of map's printType; printType goes back to the view. */
    fun getPrintTemplate(map: Map<String, Any?>) {
        // The map is passed on as given; null values are not filtered here.
        JxcRepository.instance.getPrintTemplates(map)
            .compose(RxSchedulers.ioToMain())
            .subscribe(object : ApiObserver<BaseResponse<PrintModelBean>>(context) {
                override fun onError(message: String?, code: Int) {
                    hideLoadingProgress()
                    // A template failure reaches the view with its code, while a failure in
                    // getPrintModel passes only the message to showError.
                    view.showPrintError(message, code)
                }

                override fun onSubscribe(d: Disposable) {
                    trackDisposable(d)
                    showLoadingProgress()
                }

                override fun onSuccess(response: BaseResponse<PrintModelBean>?) {
                    hideLoadingProgress()
                    // printType is read back from the request map. A missing or non-Int value,
                    // such as 2L or "2", gives 0.
                    view.showPrintModel(response?.result, map["printType"] as? Int ?: 0)
                }
            })
    }

    /** The return order (by id) that the template is filled with. */
    fun getPrintModel(map: Map<String, Any?>) {
        // The order is fetched as a purchase-return detail, with the map passed on unchanged.
        JxcRepository.instance.getPurchaseReturnDetail(map)
            .compose(RxSchedulers.ioToMain())
            .subscribe(object : ApiObserver<BaseResponse<PurchaseReturnOrderDetail>>(context) {
                override fun onError(message: String?, code: Int) {
                    hideLoadingProgress()
                    view.showError(message)
                }

                override fun onSubscribe(d: Disposable) {
                    trackDisposable(d)
                    showLoadingProgress()
                }

                override fun onSuccess(response: BaseResponse<PurchaseReturnOrderDetail>?) {
                    hideLoadingProgress()
                    view.showPurchaseReturnDetail(response?.result)
                }
            })
    }
}
