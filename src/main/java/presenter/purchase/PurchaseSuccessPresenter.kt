package presenter.purchase

import api.JxcRepository
import com.melbebex.android.jxc.bean.print.PrintModelBean
import com.melbebex.android.jxc.bean.purchase.order.PurchaseOrderDetailInfo
import com.melbebex.jxc.library.base.BaseResponse
import contract.purchase.PrintOrderPresenterBase
import contract.purchase.PrintOrderView
import io.reactivex.disposables.Disposable
import network.ApiObserver
import network.RxSchedulers

/**
 * Printing from the purchase-done screen (PurchaseSuccessActivity): first the default template of a
 * print type, then the order it is filled with.
 */
class PurchaseSuccessPresenter(val view: PrintOrderView) : PrintOrderPresenterBase() {

    /** The order detail to print; the view prints it with the template it got before. */
    fun getOrderDetail(map: Map<String, Any?>) {
        JxcRepository.instance.getPurchaseOrderDetail(map.entries.mapNotNull { (k, v) -> v?.let { k to it } }.toMap())
            .compose(RxSchedulers.ioToMain())
            .subscribe(object : ApiObserver<BaseResponse<PurchaseOrderDetailInfo>>(context) {
                override fun onError(message: String?, code: Int) {
                    hideLoadingProgress()
                    view.showStatusError(message, code)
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

    /** The print templates of map's printType (isDefault 1: the default one); printType goes back to the view. */
    fun getPrintModel(map: Map<String, Any?>) {
        JxcRepository.instance.getPrintModel(map)
            .compose(RxSchedulers.ioToMain())
            .subscribe(object : ApiObserver<BaseResponse<PrintModelBean>>(context) {
                override fun onError(message: String?, code: Int) {
                    hideLoadingProgress()
                    view.showError(message)
                }

                override fun onSubscribe(d: Disposable) {
                    trackDisposable(d)
                    showLoadingProgress()
                }

                override fun onSuccess(response: BaseResponse<PrintModelBean>?) {
                    hideLoadingProgress()
                    view.showPrintModel(response?.result, map["printType"] as? Int ?: 0)
                }
            })
    }
}
