/*
 * Fetches purchase records for an id and forwards the outcome to a PurchaseRecordsView. The
 * request is observed on the scheduler from RxSchedulers.mainThread(), so the view callbacks run
 * there. Its disposable goes to addDisposable as soon as the observer starts. A success passes the
 * response's result, which is null when the response itself is null, and a failure passes the
 * message and code unchanged. No progress indicator is shown for this load.
 */
package presenter.supplier

import api.JxcRepository
import com.melbebex.android.jxc.bean.supplier.PurchaseRecords
import com.melbebex.jxc.library.base.BaseResponse
import contract.supplier.PurchaseRecordsBasePresenter
import contract.supplier.PurchaseRecordsView
import io.reactivex.disposables.Disposable
import network.ApiObserver
import network.RxSchedulers

class PurchaseRecordsPresenter(val view: PurchaseRecordsView) :
    PurchaseRecordsBasePresenter() {

    fun loadPurchaseRecords(id: Long) {
        JxcRepository.api.getPurchaseRecords(id)
            .observeOn(RxSchedulers.mainThread())
            .subscribe(object : ApiObserver<BaseResponse<PurchaseRecords>>(context) {
                override fun onStart(d: Disposable) = addDisposable(d)

                override fun onSuccess(res: BaseResponse<PurchaseRecords>?) =
                    view.onRecordsLoaded(res?.result)

                override fun onError(message: String, code: Int) =
                    view.onRecordsError(message, code)

            })
    }

}
