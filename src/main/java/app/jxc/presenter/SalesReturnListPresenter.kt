/*
 * Presenter that loads sales return orders through getSalesReturnList and forwards them to
 * SalesReturnListView without any progress indicator. The Disposable goes to attachDisposable. A
 * failure passes the message and code, and a success passes the result, which is null when the
 * response or its result is missing.
 */
package app.jxc.presenter

import api.JxcRepository
import app.jxc.base.BaseSalesReturnListPresenter
import app.jxc.base.SalesReturnListView
import network.ApiObserver
import network.RxSchedulers
import com.melbebex.android.jxc.bean.sales.SalesReturnOrderListInfo
import com.melbebex.jxc.library.base.BaseResponse
import io.reactivex.disposables.Disposable

//销售订单: 销售退货
class SalesReturnListPresenter(val view: SalesReturnListView) : BaseSalesReturnListPresenter() {

    /**
     * refresh is handed unchanged to both loadSalesReturnOrdersFailed and loadSalesReturnOrdersSuccess, so each outcome
     * carries the flag of the request that produced it.
     */
    fun loadSalesReturnOrders(map: Map<String, Any?>, refresh: Boolean) {
        JxcRepository.api.getSalesReturnList(map)
            .compose(RxSchedulers.ioToMain())
            .subscribe(object : ApiObserver<BaseResponse<SalesReturnOrderListInfo>>(context) {
                override fun onError(message: String?, code: Int) = view.loadSalesReturnOrdersFailed(message, code, refresh)
                override fun onSubscribe(d: Disposable) = attachDisposable(d)
                override fun onNext(response: BaseResponse<SalesReturnOrderListInfo>?) =
                    view.loadSalesReturnOrdersSuccess(response?.result, refresh)
            })
    }
}
