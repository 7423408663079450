/*
 * Requests one page of suppliers using caller-supplied query parameters and forwards the page or
 * the error to a SupplierListView. The disposable is registered through addDisposable at start,
 * and results are observed on the scheduler from RxSchedulers.mainThread(). A null response
 * reaches the view as a null page, and no progress indicator is shown.
 */
package presenter.supplier

import api.JxcRepository
import com.melbebex.android.jxc.bean.supplier.PageHelper
import com.melbebex.android.jxc.bean.supplier.Supplier
import com.melbebex.jxc.library.base.BaseResponse
import contract.supplier.SupplierListBasePresenter
import contract.supplier.SupplierListView
import io.reactivex.disposables.Disposable
import network.ApiObserver
import network.RxSchedulers

class SupplierListPresenter(val view: SupplierListView) : SupplierListBasePresenter() {

    /**
     * The map is forwarded to getSupplierPage as given, so the paging and filter keys are entirely
     * the caller's choice.
     */
    fun loadSupplierList(map: Map<String, Any?>) {
        JxcRepository.api.getSupplierPage(map)
            .observeOn(RxSchedulers.mainThread())
            .subscribe(object : ApiObserver<BaseResponse<PageHelper<Supplier>>>(context) {
                override fun onStart(d: Disposable) = addDisposable(d)

                override fun onSuccess(res: BaseResponse<PageHelper<Supplier>>?) =
                    view.onListLoaded(res?.result)

                override fun onError(message: String, code: Int) = view.onListError(message, code)

            })
    }

}
