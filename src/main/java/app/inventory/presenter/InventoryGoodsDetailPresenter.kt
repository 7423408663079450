/*
 * Drives a stock count through four server calls, each run with the io transformer and reported to
 * the view given at construction. The expected flow is lockInventory, loadGoodsDetail for each
 * scan, submitInventoryJson, then unlockInventory, but the presenter does not enforce that order.
 * The subscriptions of the lock, lookup and submit calls go to addDisposable.
 */
package app.inventory.presenter

import api.JxcRepository
import app.inventory.mvp.InventoryGoodsDetailView
import base.BasePresenter
import com.google.gson.JsonObject
import com.melbebex.android.jxc.bean.stock.InventoryGoodsItemDetailV0
import com.melbebex.android.jxc.bean.stock.InventoryResult
import com.melbebex.jxc.library.base.BaseResponse
import io.reactivex.disposables.Disposable
import network.ApiObserver
import network.RxSchedulers.Transformers as RxSchedulers

/**
 * Stock count (StockInventoryActivity): locks the stock while counting (/v2/stock/lock), looks up
 * a scanned goods with its SKUs, submits the counted bill and unlocks the stock again.
 */
class InventoryGoodsDetailPresenter(val view: InventoryGoodsDetailView) : BasePresenter() {

    /**
     * The view gets the server's Boolean, or null when the response has no result. On failure only
     * the message goes to showLockError, and the error code is dropped.
     */
    fun lockInventory(map: MutableMap<String, Any>) {
        JxcRepository.api.lockStock(map)
                .compose(RxSchedulers.io())
                .subscribe(object : ApiObserver<BaseResponse<Boolean>?>(context) {
                    override fun onSubscribe(disposable: Disposable) { addDisposable(disposable) }
                    override fun onSuccess(response: BaseResponse<Boolean>?) {
                        view.showLockResult(response?.result)
                    }
                    override fun onError(errorMsg: String?, errorCode: Int) {
                        view.showLockError(errorMsg)
                    }
                })
    }

    /** The lock is released even when the screen is already going away, so nothing reaches the view. */
    fun unlockInventory(map: MutableMap<String, Any>) {
        // This observer does not override onSubscribe, so addDisposable is not called for the
        // unlock subscription.
        JxcRepository.api.unlockStock(map)
                .compose(RxSchedulers.io())
                .subscribe(object : ApiObserver<BaseResponse<Boolean>?>(context) {
                    // Both outcomes are ignored, so a failed unlock is never shown to the user.
                    override fun onSuccess(response: BaseResponse<Boolean>?) {}
                    override fun onError(errorMsg: String?, errorCode: Int) {}
                })
    }

    /** Looks up the scanned goods and hands it to the view in the screen's own shape. */
    fun loadGoodsDetail(map: MutableMap<String, Any>) {
        JxcRepository.api.getInventoryGoodsDetail(map)
                .compose(RxSchedulers.io())
                .subscribe(object : ApiObserver<BaseResponse<InventoryGoodsItemDetailV0>?>(context) {
                    override fun onSubscribe(disposable: Disposable) { addDisposable(disposable) }
                    override fun onSuccess(response: BaseResponse<InventoryGoodsItemDetailV0>?) {
                        // mapToNativeGoodsItemDetail turns the server's V0 detail into the
                        // InventoryGoodsBeanDetail the view takes; a missing result gives null.
                        view.showGoodsDetail(response?.result?.mapToNativeGoodsItemDetail())
                    }
                    override fun onError(errorMsg: String?, errorCode: Int) {
                        // A failure reaches the view as a null detail through the same callback,
                        // so it looks just like a response with no result.
                        view.showGoodsDetail(null)
                    }
                })
    }

    fun submitInventoryJson(body: JsonObject?) {
        // The loading indicator goes up before the request and is dismissed on both success and
        // error, so neither outcome leaves it showing.
        showLoading()
        // A null body is sent as an empty JSON object instead.
        JxcRepository.api.submitInventoryBill(body ?: JsonObject())
                .compose(RxSchedulers.io())
                .subscribe(object : ApiObserver<BaseResponse<InventoryResult>?>(context) {
                    override fun onSubscribe(disposable: Disposable) { addDisposable(disposable) }
                    override fun onSuccess(response: BaseResponse<InventoryResult>?) {
                        dismissLoading()
                        view.showInventoryResult(response?.result)
                    }
                    override fun onError(errorMsg: String?, errorCode: Int) {
                        dismissLoading()
                        view.showInventoryError(errorMsg)
                    }
                })
    }
}
