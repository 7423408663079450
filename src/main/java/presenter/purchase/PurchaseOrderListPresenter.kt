/*
 * Requests a page of purchase orders through JxcRepository.getPurchaseOrder and hands the outcome
 * to a PurchaseOrderView. The isRefresh flag is captured by the observer and returned untouched
 * with the result, so the view can tell a reload from an appended page. Failures pass both the
 * server message and the code.
 */
package presenter.purchase

import api.JxcRepository
import com.melbebex.android.jxc.bean.purchase.order.PurchaseOrderInfo
import com.melbebex.jxc.library.base.BaseResponse
import contract.purchase.PurchaseOrderPresenterBase
import contract.purchase.PurchaseOrderView
import io.reactivex.disposables.Disposable
import network.ApiObserver
import network.RxSchedulers

class PurchaseOrderListPresenter(val view: PurchaseOrderView) : PurchaseOrderPresenterBase() {

    fun loadPurchaseOrderList(map: Map<String, Any>, isRefresh: Boolean) {
        JxcRepository.instance.getPurchaseOrder(map)
            .compose(RxSchedulers.ioToMain())
            .subscribe(object :
                ApiObserver<BaseResponse<PurchaseOrderInfo>>(context) {
                override fun onError(message: String?, code: Int) {
                    view.showPurchaseOrderError(message, code)
                }

                override fun onSubscribe(d: Disposable) {
                    trackDisposable(d)
                }

                override fun onSuccess(response: BaseResponse<PurchaseOrderInfo>?) {
                    // A null response yields a null result, and showPurchaseOrders is still
                    // called.
                    view.showPurchaseOrders(response?.result, isRefresh)
                }
            })

    }
}
