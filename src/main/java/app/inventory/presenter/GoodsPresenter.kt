/*
 * Fetches stock counts, goods categories, cash-register config, the category list and goods
 * details from JxcRepository.api, and hands each result to the StockCountView passed in. Every
 * load method follows the same path: it builds the request from the caller's parameter map,
 * composes it with RxSchedulers.io(), and subscribes an ApiObserver built with the base class's
 * context. Each subscription is handed to the base's addDisposable, so the base class holds every
 * live request. On success one view method gets the response's result; on failure another gets the
 * message, sometimes with the code. The calls are independent and may run in any order.
 */
package app.inventory.presenter

import app.inventory.mvp.CategoryPresenterBase
import app.inventory.mvp.StockCountView
import api.JxcRepository
import com.melbebex.android.jxc.bean.cashregister.ConfigInfo
import com.melbebex.android.jxc.bean.home.goods.CategoryBean
import com.melbebex.android.jxc.bean.home.goods.GoodsInfoBean
import com.melbebex.android.jxc.bean.stock.StockCountInfo
import com.melbebex.jxc.library.base.BaseResponse
import io.reactivex.disposables.Disposable
import network.ApiObserver
import network.RxSchedulers.Transformers as RxSchedulers

class GoodsPresenter(val view: StockCountView) : CategoryPresenterBase() {

    override fun loadStockCount(paramMap: Map<String, Any?>) {
        // The cast only changes the static type. The same map instance reaches the API, and
        // because generics are erased at runtime, any null values in it are still passed along.
        JxcRepository.api.getStockCount(paramMap as MutableMap<String, Any>)
                .compose(RxSchedulers.io())
                .subscribe(object : ApiObserver<BaseResponse<StockCountInfo>?>(context) {
                    // Registering as soon as the subscription starts means the base class holds
                    // this request's disposable before any result arrives.
                    override fun onSubscribe(disposable: Disposable) { addDisposable(disposable) }
                    override fun onSuccess(response: BaseResponse<StockCountInfo>?) {
                        // If the response itself is null, the view receives null, so
                        // showStockCount has to accept a missing result.
                        view.showStockCount(response?.result)
                    }
                    override fun onError(errorMsg: String, errorCode: Int) {
                        // Only the message reaches the view here; the error code is dropped.
                        view.showStockError(errorMsg)
                    }
                })
    }

    override fun loadGoodsCategories(paramMap: Map<String, Any?>) {
        JxcRepository.api.getGoodsCategories(paramMap as MutableMap<String, Any>)
                .compose(RxSchedulers.io())
                .subscribe(object : ApiObserver<BaseResponse<MutableList<CategoryBean>>?>(context) {
                    override fun onSubscribe(disposable: Disposable) { addDisposable(disposable) }
                    override fun onSuccess(response: BaseResponse<MutableList<CategoryBean>>?) {
                        view.showCategoryBeans(response?.result)
                    }
                    override fun onError(errorMsg: String, errorCode: Int) {
                        view.showRequestError(errorMsg, errorCode)
                    }
                })
    }

    override fun loadConfig(paramMap: Map<String, Any?>) {
        // Unlike the stock, categories and goods-info calls, this one takes the map as given,
        // without a cast.
        JxcRepository.api.getCashRegisterConfig(paramMap)
                .compose(RxSchedulers.io())
                .subscribe(object : ApiObserver<BaseResponse<ConfigInfo>?>(context) {
                    override fun onSubscribe(disposable: Disposable) { addDisposable(disposable) }
                    override fun onSuccess(response: BaseResponse<ConfigInfo>?) {
                        view.showConfig(response?.result)
                    }
                    override fun onError(errorMsg: String, errorCode: Int) {
                        view.showFailure(errorMsg)
                    }
                })
    }

    override fun loadCategoryTree(paramMap: Map<String, Any?>) {
        JxcRepository.api.getCategoryList(paramMap)
                .compose(RxSchedulers.io())
                .subscribe(object : ApiObserver<BaseResponse<MutableList<CategoryBean>>?>(context) {
                    override fun onSubscribe(disposable: Disposable) { addDisposable(disposable) }
                    override fun onSuccess(response: BaseResponse<MutableList<CategoryBean>>?) {
                        view.showCategoryList(response?.result)
                    }
                    override fun onError(errorMsg: String, errorCode: Int) {
                        view.showLoadError(errorMsg, errorCode)
                    }
                })
    }

    override fun loadGoodsInfo(paramMap: Map<String, Any?>) {
        JxcRepository.api.getGoodsInfo(paramMap as MutableMap<String, Any>)
                .compose(RxSchedulers.io())
                .subscribe(object : ApiObserver<BaseResponse<GoodsInfoBean>?>(context) {
                    override fun onSubscribe(disposable: Disposable) { addDisposable(disposable) }
                    override fun onSuccess(response: BaseResponse<GoodsInfoBean>?) {
                        view.showGoodsInfo(response?.result)
                    }
                    override fun onError(errorMsg: String, errorCode: Int) {
                        view.showRequestFailure(errorMsg, errorCode)
                    }
                })
    }
}
