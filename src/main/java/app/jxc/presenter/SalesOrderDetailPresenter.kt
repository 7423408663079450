/*
 * Presenter that fetches one sales order detail through getSalesOrderDetail and forwards it to
 * SalesOrderInfoView without a progress indicator. The Disposable goes to attachDisposable,
 * failures pass both message and code to onRequestError, and a null response or result reaches
 * onOrderDetailLoaded as null.
 */
package app.jxc.presenter

import api.JxcRepository
import app.jxc.base.BaseSalesOrderDetailPresenter
import app.jxc.base.SalesOrderInfoView
import network.ApiObserver
import network.RxSchedulers
import com.melbebex.android.jxc.bean.sales.SalesOrderDetail
import com.melbebex.jxc.library.base.BaseResponse
import io.reactivex.disposables.Disposable

// 销售订单详情
class SalesOrderDetailPresenter(val view: SalesOrderInfoView) : BaseSalesOrderDetailPresenter() {

    fun loadSalesOrderDetail(map: Map<String, Any?>) {
        JxcRepository.api.getSalesOrderDetail(map)
            .compose(RxSchedulers.ioToMain())
            .subscribe(object : ApiObserver<BaseResponse<SalesOrderDetail>>(context) {
                override fun onError(message: String?, code: Int) {
                    view.onRequestError(message, code)
                }

                override fun onSubscribe(d: Disposable) {
                    attachDisposable(d)
                }

                override fun onNext(response: BaseResponse<SalesOrderDetail>?) {
                    view.onOrderDetailLoaded(response?.result)
                }
            })
    }
}
