/*
 * Sends an item to addSupplier and reports only whether the call succeeded to a
 * SupplierItemSaveView. A progress indicator is shown when the observer starts and hidden in both
 * terminal callbacks. The callbacks run on the scheduler from RxSchedulers.mainThread(), and the
 * disposable is registered through addDisposable so it is tracked with the presenter's other
 * disposables.
 */
package presenter.supplier

import api.JxcRepository
import com.melbebex.android.jxc.bean.supplier.SupplierItemInfo
import com.melbebex.jxc.library.base.BaseResponse
import contract.supplier.SupplierItemSaveBasePresenter
import contract.supplier.SupplierItemSaveView
import io.reactivex.disposables.Disposable
import network.ApiObserver
import network.RxSchedulers

class SupplierItemSavePresenter(val view: SupplierItemSaveView) :
    SupplierItemSaveBasePresenter() {

    /**
     * Submits item and ignores the response body; success only triggers onSaveSuccess.
     */
    fun saveItem(item: SupplierItemInfo) {
        JxcRepository.api.addSupplier(item)
            .observeOn(RxSchedulers.mainThread())
            .subscribe(object : ApiObserver<BaseResponse<out Any>>(context) {
                // The progress indicator is shown before the disposable is registered, and this
                // observer shows it once per request.
                override fun onStart(d: Disposable) {
                    showProgress()
                    addDisposable(d)
                }

                // The progress indicator is hidden before the view is told, so the view's handler
                // runs with the indicator already cleared.
                override fun onSuccess(res: BaseResponse<out Any>?) {
                    hideProgress()
                    view.onSaveSuccess()
                }

                // Failures also clear the progress indicator first, so the indicator never stays
                // visible after an error callback.
                override fun onError(message: String, code: Int) {
                    hideProgress()
                    view.onSaveError(message, code)
                }

            })
    }

}
