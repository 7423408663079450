/*
 * Loads the counted lines of one stock count bill by its id. It passes InventoryHistoryView either
 * the list or the failure message with its error code.
 */
package app.inventory.presenter

import api.JxcRepository
import app.inventory.mvp.InventoryHistoryView
import base.BasePresenter
import com.melbebex.android.jxc.bean.stock.InventoryHisDetail
import com.melbebex.jxc.library.base.BaseResponse
import io.reactivex.disposables.Disposable
import network.ApiObserver
import network.RxSchedulers.Transformers as RxSchedulers

/**
 * One stock count record (StockInventoryHisDetailActivity): the counted lines of a bill.
 */
class InventoryHistoryPresenter(val view: InventoryHistoryView) : BasePresenter() {

    /**
     * id is sent as given and the subscription is passed to addDisposable. A response without a
     * result reaches showHistory as null.
     */
    fun getInventoryHisDetail(id: String) {
        JxcRepository.api.getInventoryHistoryDetails(id)
                .compose(RxSchedulers.io())
                .subscribe(object : ApiObserver<BaseResponse<MutableList<InventoryHisDetail>>?>(context) {
                    override fun onSubscribe(disposable: Disposable) { addDisposable(disposable) }
                    override fun onSuccess(response: BaseResponse<MutableList<InventoryHisDetail>>?) {
                        view.showHistory(response?.result)
                    }
                    override fun onError(errorMsg: String?, errorCode: Int) {
                        view.showHistoryError(errorMsg, errorCode)
                    }
                })
    }
}
