/*
 * Loads one purchase order detail for the return screen. The call goes through JxcRepository,
 * works on io and answers on the main thread. The loading indicator stays up from subscription
 * until success or error.
 */
package presenter

import api.JxcRepository
import com.melbebex.android.jxc.bean.purchase.order.PurchaseOrderDetailInfo
import com.melbebex.jxc.library.base.BaseResponse
import contract.purchase.PurchaseOrderDetailPresenterBase2
import contract.purchase.PurchaseOrderDetailView2
import io.reactivex.disposables.Disposable
import network.ApiObserver
import network.RxSchedulers

/**
 * The purchase order that a return starts from (SelectPurchaseReturnOrderActivity).
 */
class SelectPurchaseReturnOrderPresenter(val view: PurchaseOrderDetailView2) :
    PurchaseOrderDetailPresenterBase2() {

    /** The order with its goods and SKUs; a failure reaches the view with its code (a LoadSir page). */
    fun getPurchaseOrderDetail(map: Map<String, Any?>) {
        // Entries whose value is null are dropped before the request, so {a=1, b=null} goes out as
        // {a=1}. The result has only non-null values.
        JxcRepository.instance.getPurchaseOrderDetail(map.entries.mapNotNull { (k, v) -> v?.let { k to it } }.toMap())
            .compose(RxSchedulers.ioToMain())
            .subscribe(object : ApiObserver<BaseResponse<PurchaseOrderDetailInfo>>(context) {
                override fun onError(message: String?, code: Int) {
                    hideLoadingProgress()
                    // A null message becomes the empty string before it goes to showStatusError
                    // with the error code.
                    view.showStatusError(message ?: "", code)
                }

                override fun onSubscribe(d: Disposable) {
                    trackDisposable(d)
                    showLoadingProgress()
                }

                override fun onSuccess(response: BaseResponse<PurchaseOrderDetailInfo>?) {
                    hideLoadingProgress()
                    view.showPurchaseOrderDetail(response?.result)
                }
            })
    }
}
