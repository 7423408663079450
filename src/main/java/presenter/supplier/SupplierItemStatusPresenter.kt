/*
 * Loads an item and changes its status, and reports each outcome to a SupplierItemStatusView
 * through its own pair of callbacks. Both requests show progress and register their disposable
 * through addDisposable at start. Each one hides progress in its success and error callbacks
 * before notifying the view, and both are observed on the scheduler from
 * RxSchedulers.mainThread(). The two calls are independent and either may be made first.
 */
package presenter.supplier

import api.JxcRepository
import com.melbebex.android.jxc.bean.supplier.SupplierItemInfo
import com.melbebex.jxc.library.base.BaseResponse
import com.google.gson.JsonObject
import contract.supplier.SupplierItemStatusBasePresenter
import contract.supplier.SupplierItemStatusView
import io.reactivex.disposables.Disposable
import network.ApiObserver
import network.RxSchedulers

class SupplierItemStatusPresenter(val view: SupplierItemStatusView) :
    SupplierItemStatusBasePresenter() {

    /**
     * This is the same fetch the detail presenter uses, but here it shows progress and reports to
     * onItemLoaded or onItemLoadError.
     */
    fun loadSupplierItem(id: Long) {
        JxcRepository.api.getSupplierItem(id)
            .observeOn(RxSchedulers.mainThread())
            .subscribe(object : ApiObserver<BaseResponse<SupplierItemInfo>>(context) {
                override fun onStart(d: Disposable) {
                    showProgress()
                    addDisposable(d)
                }

                override fun onSuccess(res: BaseResponse<SupplierItemInfo>?) {
                    hideProgress()
                    view.onItemLoaded(res?.result)
                }

                override fun onError(message: String, code: Int) {
                    hideProgress()
                    view.onItemLoadError(message, code)
                }

            })
    }

    /**
     * The status is sent as a JSON body rather than as path arguments; for example, id 7 and code
     * 1 give the body {"id":7,"status":1}.
     */
    fun updateStatus(id: Long, code: Int) {
        JxcRepository.api.updateSupplierStatus(JsonObject().apply {
            addProperty("id", id)
            addProperty("status", code)
        }).observeOn(RxSchedulers.mainThread()).subscribe(
            object : ApiObserver<BaseResponse<JsonObject>>(context) {
                override fun onStart(d: Disposable) {
                    showProgress()
                    addDisposable(d)
                }

                // When the response or its result is null, progress is still hidden, but no view
                // callback fires at all.
                override fun onSuccess(res: BaseResponse<JsonObject>?) {
                    hideProgress()

                    // The response carries the status now stored for the item
                    res?.result?.let {
                        // The status is read back as an int from the result object, so
                        // {"status":1} yields 1, and that value is what the view receives instead
                        // of the code that was sent.
                        val status = it.get("status").asInt

                        view.onStatusUpdated(status)
                    }
                }

                override fun onError(message: String, code: Int) {
                    hideProgress()
                    view.onStatusUpdateError(message, code)
                }

            }
        )
    }

}
