/*
 * Fetches one item by id and forwards it to a SupplierItemDetailView. The observer registers its
 * disposable through addDisposable at start and receives results on the scheduler from
 * RxSchedulers.mainThread(). A success passes res?.result, which may be null, and an error passes
 * the message and code to onDetailError. No progress indicator is shown for this fetch.
 */
package presenter.supplier

import api.JxcRepository
import com.melbebex.android.jxc.bean.supplier.SupplierItemInfo
import com.melbebex.jxc.library.base.BaseResponse
import contract.supplier.SupplierItemDetailBasePresenter
import contract.supplier.SupplierItemDetailView
import io.reactivex.disposables.Disposable
import network.ApiObserver
import network.RxSchedulers

class SupplierItemDetailPresenter(val view: SupplierItemDetailView) :
    SupplierItemDetailBasePresenter() {

    fun loadSupplierItem(id: Long) {
        JxcRepository.api.getSupplierItem(id)
            .observeOn(RxSchedulers.mainThread())
            .subscribe(object : ApiObserver<BaseResponse<SupplierItemInfo>>(context) {
                override fun onStart(d: Disposable) = addDisposable(d)

                override fun onSuccess(res: BaseResponse<SupplierItemInfo>?) =
                    view.onDetailLoaded(res?.result)

                override fun onError(message: String, code: Int) =
                    view.onDetailError(message, code)

            })
    }

}
