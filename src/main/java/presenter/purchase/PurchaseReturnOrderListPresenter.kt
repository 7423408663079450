/*
 * Loads pages of purchase return orders through getPurchaseReturnList and forwards results or
 * failures to a PurchaseReturnListView. It follows the same shape as the purchase order list
 * presenter: isRefresh is carried through the observer to the view unchanged, and errors keep both
 * message and code.
 */
package presenter.purchase

import api.JxcRepository
import com.melbebex.android.jxc.bean.purchase.returns.PurchaseReturnOrderListInfo
import com.melbebex.jxc.library.base.BaseResponse
import contract.purchase.PurchaseReturnListPresenterBase
import contract.purchase.PurchaseReturnListView
import io.reactivex.disposables.Disposable
import network.ApiObserver
import network.RxSchedulers

class PurchaseReturnOrderListPresenter(val view: PurchaseReturnListView) :
    PurchaseReturnListPresenterBase() {

    fun loadReturnOrderList(map: Map<String, Any>, isRefresh: Boolean) {
        JxcRepository.instance.getPurchaseReturnList(map)
            .compose(RxSchedulers.ioToMain())
            .subscribe(object :
                ApiObserver<BaseResponse<PurchaseReturnOrderListInfo>>(
                    context
                ) {
                override fun onError(message: String?, code: Int) {
                    view.showListError(message, code)
                }

                override fun onSubscribe(d: Disposable) {
                    trackDisposable(d)
                }

                override fun onSuccess(response: BaseResponse<PurchaseReturnOrderListInfo>?) {
                    // isRefresh is the value passed to this call and captured by the observer, so
                    // overlapping loads each report their own flag.
                    view.showPurchaseReturnOrders(response?.result, isRefresh)
                }
            })

    }
}
