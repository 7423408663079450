/*
 * Feeds the stock count goods picker: category and sub-category lists for a store, pages of
 * countable goods and the SKU detail of one goods. Each call goes through JxcRepository.api with
 * the io transformer, passes its subscription to addDisposable and ends in one success or error
 * callback on the view. The category calls read only the store id from their map, while the goods
 * list and detail calls send their map as given. Results in the server's V0 shapes are converted
 * into the view's own types before delivery.
 */
package app.inventory.presenter

import api.JxcRepository
import app.inventory.mvp.InventoryGoodsListView
import base.BasePresenter
import com.melbebex.android.jxc.bean.category.Category
import com.melbebex.android.jxc.bean.stock.InventoryGoodsItemDetailV0
import com.melbebex.android.jxc.bean.stock.InventoryGoodsListResult
import com.melbebex.android.jxc.bean.stock.InventoryGoodsListResultV0
import com.melbebex.android.jxc.common.findCurrentUser
import com.melbebex.jxc.library.base.BaseResponse
import io.reactivex.disposables.Disposable
import network.ApiObserver
import network.RxSchedulers.Transformers as RxSchedulers

/**
 * Goods picker of a stock count (StockInventorySelectActivity): the product category tree and
 * sub-categories of the store (the store is the merchant id), the goods page and one goods' SKUs.
 */
class InventoryGoodsListPresenter(val view: InventoryGoodsListView) : BasePresenter() {

    /**
     * Uses map["mchId"] when it is present, else the current user's storeId, else an empty string.
     * Any non-null value goes through toString, so an mchId of 1024 is sent as "1024".
     */
    private fun merchantId(map: Map<String, Any?>): String =
            (map["mchId"] ?: findCurrentUser()?.storeId ?: "").toString()

    fun loadCategories(map: Map<String, Any?>) {
        // Only the store id leaves this method; every other entry of map is ignored.
        JxcRepository.api.getCategories(merchantId(map))
                .compose(RxSchedulers.io())
                .subscribe(object : ApiObserver<BaseResponse<MutableList<Category>>?>(context) {
                    override fun onSubscribe(disposable: Disposable) { addDisposable(disposable) }
                    override fun onSuccess(response: BaseResponse<MutableList<Category>>?) {
                        // toMutableList copies the result into a new list typed with nullable
                        // entries to match the view's signature. A missing result gives null.
                        view.showCategories(response?.result?.toMutableList<Category?>())
                    }
                    override fun onError(errorMsg: String?, errorCode: Int) {
                        view.showCategoryError(errorMsg, errorCode)
                    }
                })
    }

    fun loadSubCategories(map: Map<String, Any?>) {
        // Uses the same store-id rule as loadCategories, but asks for the child categories.
        JxcRepository.api.getCategoryChildren(merchantId(map))
                .compose(RxSchedulers.io())
                .subscribe(object : ApiObserver<BaseResponse<MutableList<Category>>?>(context) {
                    override fun onSubscribe(disposable: Disposable) { addDisposable(disposable) }
                    override fun onSuccess(response: BaseResponse<MutableList<Category>>?) {
                        view.showSubCategories(response?.result?.toMutableList<Category?>())
                    }
                    override fun onError(errorMsg: String?, errorCode: Int) {
                        view.showSubCategoryError(errorMsg, errorCode)
                    }
                })
    }

    fun loadGoodsList(map: MutableMap<String, Any>) {
        JxcRepository.api.getInventoryGoodsList(map)
                .compose(RxSchedulers.io())
                .subscribe(object : ApiObserver<BaseResponse<InventoryGoodsListResultV0>?>(context) {
                    override fun onSubscribe(disposable: Disposable) { addDisposable(disposable) }
                    override fun onSuccess(response: BaseResponse<InventoryGoodsListResultV0>?) {
                        val page = response?.result
                        // current, total, pages and size are copied unchanged, and each record is
                        // converted with mapToNativeData. A null records list stays null, and a
                        // missing result gives a null page.
                        view.showGoodsList(page?.let {
                            InventoryGoodsListResult(it.current, it.total, it.pages, it.size, it.records?.map { item -> item.mapToNativeData() })
                        })
                    }
                    override fun onError(errorMsg: String?, errorCode: Int) {
                        view.showGoodsListError(errorMsg, errorCode)
                    }
                })
    }

    fun loadGoodsDetail(map: MutableMap<String, Any?>) {
        // The unchecked cast only changes the static type so the request accepts a map declared
        // with nullable values. Null entries are not removed here.
        @Suppress("UNCHECKED_CAST")
        JxcRepository.api.getInventoryGoodsDetail(map as MutableMap<String, Any>)
                .compose(RxSchedulers.io())
                .subscribe(object : ApiObserver<BaseResponse<InventoryGoodsItemDetailV0>?>(context) {
                    override fun onSubscribe(disposable: Disposable) { addDisposable(disposable) }
                    override fun onSuccess(response: BaseResponse<InventoryGoodsItemDetailV0>?) {
                        view.showGoodsDetail(response?.result?.mapToNativeGoodsItemDetail())
                    }
                    // Only the message goes to showGoodsError; the error code is dropped.
                    override fun onError(errorMsg: String?, errorCode: Int) {
                        view.showGoodsError(errorMsg)
                    }
                })
    }
}
