/*
 * Fetches one page of stock count bills for the history list. It reports the records or the
 * failure to InventoryOrderView together with the caller's showNoData flag.
 */
package app.inventory.presenter

import api.JxcRepository
import app.inventory.mvp.InventoryOrderView
import base.BasePresenter
import com.melbebex.android.jxc.bean.stock.InventoryHistoryInfo
import com.melbebex.jxc.library.base.BaseResponse
import io.reactivex.disposables.Disposable
import network.ApiObserver
import network.RxSchedulers.Transformers as RxSchedulers

/**
 * Stock count history (StockInventoryHistoryActivity): one page of counted bills. showNoData is
 * handed back to the view as the caller gave it.
 */
class InventoryOrderPresenter(val view: InventoryOrderView) : BasePresenter() {

    fun loadInventoryOrders(map: MutableMap<String, Any?>, showNoData: Boolean) {
        // filterValues builds a new map without the null entries, so {a=1, b=null} is sent as
        // {a=1}. The unchecked cast then only retypes that map.
        @Suppress("UNCHECKED_CAST")
        JxcRepository.api.getInventoryHistory(map.filterValues { it != null } as MutableMap<String, Any>)
                .compose(RxSchedulers.io())
                .subscribe(object : ApiObserver<BaseResponse<InventoryHistoryInfo>?>(context) {
                    override fun onSubscribe(disposable: Disposable) { addDisposable(disposable) }
                    override fun onSuccess(response: BaseResponse<InventoryHistoryInfo>?) {
                        // filterNotNull drops null records, so the list the view gets holds only
                        // real orders. With no result or no records, the view gets null.
                        view.showOrders(response?.result?.records?.filterNotNull(), showNoData)
                    }
                    override fun onError(errorMsg: String?, errorCode: Int) {
                        // A null message becomes an empty string because the view's message
                        // parameter is non-null.
                        view.showOrdersError(errorMsg ?: "", errorCode, showNoData)
                    }
                })
    }
}
