/*
 * Sends two requests for CategoryPropertyView: a multipart save of a new goods, and a query for a
 * category's property list. Each method runs its call on RxSchedulers.io() and switches to
 * RxSchedulers.mainThread() before the observer. Each also passes the Disposable to addDisposable
 * in onSubscribe and shows a loading indicator there, which is dismissed on success and on failure
 * alike. Results are unwrapped with t?.result, so a missing response reaches the view as null.
 */
package app.goods.presenter

import api.JxcRepository
import app.goods.mvp.BasePrintPresenter
import app.goods.mvp.CategoryPropertyView
import com.melbebex.android.jxc.bean.home.goods.CategoryProperty
import com.melbebex.jxc.library.base.BaseResponse
import network.ApiObserver
import network.RxSchedulers
import io.reactivex.disposables.Disposable
import okhttp3.RequestBody

/**
 * The view is the only target of results; the loading and disposable helpers come from
 * BasePrintPresenter.
 */
class CategoryPropertyPresenter(val view: CategoryPropertyView) : BasePrintPresenter() {

    /**
     * Saves a new goods from a map of RequestBody parts; the string the server returns goes to showGoodsSaved.
     */
    fun saveNewGoods(map: Map<String, RequestBody>) {
        JxcRepository.getApi().addGoods(map)
            .subscribeOn(RxSchedulers.io())
            .observeOn(RxSchedulers.mainThread())
            .subscribe(object : ApiObserver<BaseResponse<String>>(context) {
                override fun onSubscribe(d: Disposable) {
                    addDisposable(d)
                    showLoading()
                }

                override fun onSuccess(t: BaseResponse<String>?) {
                    dismissLoading()
                    view.showGoodsSaved(t?.result)
                }

                override fun onError(msg: String?, code: Int) {
                    dismissLoading()
                    view.showSaveGoodsError(msg)
                }
            })
    }

    /**
     * The map goes to getPropertyList as given, null values included; a failure hands only msg to
     * showPropertiesError and drops the code.
     */
    fun loadCategoryProperties(map: Map<String, Any?>) {
        JxcRepository.getApi().getPropertyList(map)
            .subscribeOn(RxSchedulers.io())
            .observeOn(RxSchedulers.mainThread())
            .subscribe(object : ApiObserver<BaseResponse<MutableList<CategoryProperty>>>(context) {
                override fun onSubscribe(d: Disposable) {
                    addDisposable(d)
                    showLoading()
                }

                override fun onSuccess(t: BaseResponse<MutableList<CategoryProperty>>?) {
                    dismissLoading()
                    view.showProperties(t?.result)
                }

                override fun onError(msg: String?, code: Int) {
                    dismissLoading()
                    view.showPropertiesError(msg)
                }
            })
    }
}
