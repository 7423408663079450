/*
 * Sends edited item data for an id to updateSupplierItem and passes the server's returned item to
 * a SupplierItemUpdateView. Progress is shown and the disposable is registered at start. Both the
 * success and error paths hide progress before calling the view, and the callbacks run on the
 * scheduler from RxSchedulers.mainThread().
 */
package presenter.supplier

import api.JxcRepository
import com.melbebex.android.jxc.bean.supplier.SupplierItemInfo
import com.melbebex.jxc.library.base.BaseResponse
import contract.supplier.SupplierItemUpdateBasePresenter
import contract.supplier.SupplierItemUpdateView
import io.reactivex.disposables.Disposable
import network.ApiObserver
import network.RxSchedulers

class SupplierItemUpdatePresenter(val view: SupplierItemUpdateView) :
    SupplierItemUpdateBasePresenter() {

    fun updateSupplierItem(id: Long, itemInfo: SupplierItemInfo) {
        JxcRepository.api.updateSupplierItem(id, itemInfo)
            .observeOn(RxSchedulers.mainThread())
            .subscribe(object : ApiObserver<BaseResponse<SupplierItemInfo>>(context) {
                override fun onStart(d: Disposable) {
                    showProgress()
                    addDisposable(d)
                }

                // The view gets the item the server returned, not the itemInfo that was sent, and
                // that item is null if the response carries no result.
                override fun onSuccess(res: BaseResponse<SupplierItemInfo>?) {
                    hideProgress()
                    view.onUpdated(res?.result)
                }

                override fun onError(message: String, code: Int) {
                    hideProgress()
                    view.onUpdateError(message, code)
                }

            })
    }

}
