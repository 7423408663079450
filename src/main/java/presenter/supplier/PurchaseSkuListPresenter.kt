package presenter.supplier

import api.JxcRepository
import com.melbebex.android.jxc.bean.supplier.PageHelper
import com.melbebex.android.jxc.bean.supplier.PurchaseSkuItem
import com.melbebex.jxc.library.base.BaseResponse
import contract.supplier.PurchaseSkuListBasePresenter
import contract.supplier.PurchaseSkuListView
import io.reactivex.disposables.Disposable
import network.ApiObserver
import network.RxSchedulers

class PurchaseSkuListPresenter(val view: PurchaseSkuListView) :
    PurchaseSkuListBasePresenter() {

    /**
     * The presenter passes paramsMap to getPurchaseSkuPage unchanged along with id, and adds or
     * checks no paging keys of its own.
     */
    fun loadPurchaseSkuList(id: Long, paramsMap: Map<String, Any?>) {
        JxcRepository.api.getPurchaseSkuPage(id, paramsMap)
            .observeOn(RxSchedulers.mainThread())
            .subscribe(object : ApiObserver<BaseResponse<PageHelper<PurchaseSkuItem>>>(context) {
                override fun onStart(d: Disposable) = addDisposable(d)

                override fun onSuccess(res: BaseResponse<PageHelper<PurchaseSkuItem>>?) =
                    view.onPurchaseSkuListLoaded(res?.result)

                override fun onError(message: String, code: Int) =
                    view.onPurchaseSkuListError(message, code)

            })
    }

}
