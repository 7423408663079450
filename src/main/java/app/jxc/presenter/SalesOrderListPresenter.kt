/*
 * Presenter that loads sales orders through getSalesOrderList and hands them to SalesOrderView,
 * with no progress indicator. The refresh flag is passed through unchanged to both outcomes, so
 * the view knows which kind of request each result or failure belongs to.
 */
package app.jxc.presenter

import api.JxcRepository
import app.jxc.base.BaseSalesOrderListPresenter
import app.jxc.base.SalesOrderView
import network.ApiObserver
import network.RxSchedulers
import com.melbebex.android.jxc.bean.sales.SalesOrderListInfo
import com.melbebex.jxc.library.base.BaseResponse
import io.reactivex.disposables.Disposable

class SalesOrderListPresenter(val view: SalesOrderView) : BaseSalesOrderListPresenter() {

    fun loadSalesOrders(map: Map<String, Any?>, refresh: Boolean) {
        JxcRepository.api.getSalesOrderList(map)
            .compose(RxSchedulers.ioToMain())
            .subscribe(object : ApiObserver<BaseResponse<SalesOrderListInfo>>(context) {
                // orEmpty turns a null message into an empty string, so showLoadError always
                // receives a non-null message.
                override fun onError(message: String?, code: Int) = view.showLoadError(message.orEmpty(), code, refresh)
                override fun onSubscribe(d: Disposable) = attachDisposable(d)
                override fun onNext(response: BaseResponse<SalesOrderListInfo>?) = view.showOrderList(
                    response?.result,
                    refresh
                )
            })
    }
}
