/*
 * Loads goods categories, stock-warning records, the category list and cash-register config from
 * JxcRepository.api, and forwards each outcome to the WarningGoodsView passed in. Every request is
 * composed with RxSchedulers.io() and subscribed through an ApiObserver that uses the base class's
 * context. Its disposable goes to addDisposable, so the base holds all of them. Each request maps
 * success and failure to its own pair of view methods.
 */
package app.inventory.presenter

import app.inventory.mvp.WarningGoodsView
import app.inventory.mvp.WarningPresenterBase
import api.JxcRepository
import com.melbebex.android.jxc.bean.cashregister.ConfigInfo
import com.melbebex.android.jxc.bean.home.goods.CategoryBean
import com.melbebex.android.jxc.bean.stock.StockWarningInfo
import com.melbebex.jxc.library.base.BaseResponse
import io.reactivex.disposables.Disposable
import network.ApiObserver
import network.RxSchedulers.Transformers as RxSchedulers

class StockWarningPresenter(val view: WarningGoodsView) : WarningPresenterBase() {

    override fun loadGoodsCategories(paramMap: Map<String, Any?>) {
        JxcRepository.api.getGoodsCategories(paramMap as MutableMap<String, Any>)
                .compose(RxSchedulers.io())
                .subscribe(object : ApiObserver<BaseResponse<out List<CategoryBean>>?>(context) {
                    override fun onSubscribe(disposable: Disposable) { addDisposable(disposable) }
                    override fun onSuccess(response: BaseResponse<out List<CategoryBean>>?) {
                        // Both category loaders hand a list to the view, but this one calls
                        // showCategoryTree while loadCategoryTree calls showCategoryBeans.
                        view.showCategoryTree(response?.result)
                    }
                    override fun onError(errorMsg: String, errorCode: Int) {
                        view.showCategoryTreeError(errorMsg, errorCode)
                    }
                })
    }

    override fun loadStockWarning(paramMap: Map<String, Any?>) {
        JxcRepository.api.getStockWarning(paramMap as MutableMap<String, Any>)
                .compose(RxSchedulers.io())
                .subscribe(object : ApiObserver<BaseResponse<StockWarningInfo>?>(context) {
                    override fun onSubscribe(disposable: Disposable) { addDisposable(disposable) }
                    override fun onSuccess(response: BaseResponse<StockWarningInfo>?) {
                        // Only the records list reaches the view. A null response or a null result
                        // both yield null, so for example a response without a result ends in
                        // showWarningGoods(null).
                        val records = response?.result?.records
                        view.showWarningGoods(records)
                    }
                    override fun onError(errorMsg: String, errorCode: Int) {
                        view.showWarningError(errorMsg, errorCode)
                    }
                })
    }

    override fun loadCategoryTree(paramMap: Map<String, Any?>) {
        // There is no cast here: this endpoint takes the map unchanged. The two earlier calls cast
        // it to MutableMap, which keeps the same instance.
        JxcRepository.api.getCategoryList(paramMap)
                .compose(RxSchedulers.io())
                .subscribe(object : ApiObserver<BaseResponse<out List<CategoryBean>>?>(context) {
                    override fun onSubscribe(disposable: Disposable) { addDisposable(disposable) }
                    override fun onSuccess(response: BaseResponse<out List<CategoryBean>>?) {
                        view.showCategoryBeans(response?.result)
                    }
                    override fun onError(errorMsg: String, errorCode: Int) {
                        view.showLoadError(errorMsg, errorCode)
                    }
                })
    }

    override fun loadConfig(paramMap: Map<String, Any?>) {
        JxcRepository.api.getCashRegisterConfig(paramMap)
                .compose(RxSchedulers.io())
                .subscribe(object : ApiObserver<BaseResponse<ConfigInfo>?>(context) {
                    override fun onSubscribe(disposable: Disposable) { addDisposable(disposable) }
                    override fun onSuccess(response: BaseResponse<ConfigInfo>?) {
                        view.showConfig(response?.result)
                    }
                    override fun onError(errorMsg: String, errorCode: Int) {
                        // The error code is discarded; only the message is shown.
                        view.showFailure(errorMsg)
                    }
                })
    }
}
