/*
 * Adds and edits goods categories for SimpleActionView through addGoodsCategory and
 * editGoodsCategory. Both methods send the caller's map unchanged on RxSchedulers.io(), observe on
 * RxSchedulers.mainThread() and register the Disposable. Each shows a loading indicator that both
 * callbacks dismiss before telling the view. Neither reads the response body or the error code, so
 * the view learns only success or a failure message.
 */
package app.goods.presenter

import api.JxcRepository
import app.goods.mvp.BaseGoodsPresenter
import app.goods.mvp.SimpleActionView
import com.melbebex.jxc.library.base.BaseResponse
import network.ApiObserver
import network.RxSchedulers
import io.reactivex.disposables.Disposable

class GoodsStockPresenter(val view: SimpleActionView) : BaseGoodsPresenter() {
    /**
     * Nothing is checked locally: an empty or partial map is sent as is, and any rejection appears
     * only as msg in showAddCategoryError.
     */
    fun addCategory(map: Map<String, Any?>) {
        JxcRepository.getApi().addGoodsCategory(map)
            .subscribeOn(RxSchedulers.io())
            .observeOn(RxSchedulers.mainThread())
            .subscribe(object : ApiObserver<BaseResponse<Any>>(context) {
                override fun onSubscribe(d: Disposable) {
                    addDisposable(d)
                    showLoading()
                }

                // The body is not read; success only tells the view the category was added.
                override fun onSuccess(t: BaseResponse<Any>?) {
                    dismissLoading()
                    view.showCategoryAdded()
                }

                override fun onError(msg: String?, code: Int) {
                    dismissLoading()
                    view.showAddCategoryError(msg)
                }
            })
    }

    /**
     * Same flow as addCategory; only the endpoint and the view callbacks differ.
     */
    fun updateCategory(map: Map<String, Any?>) {
        JxcRepository.getApi().editGoodsCategory(map)
            .subscribeOn(RxSchedulers.io())
            .observeOn(RxSchedulers.mainThread())
            .subscribe(object : ApiObserver<BaseResponse<Any>>(context) {
                override fun onSubscribe(d: Disposable) {
                    addDisposable(d)
                    showLoading()
                }

                // Success only triggers view.showCategoryUpdated; the body is not read.
                override fun onSuccess(t: BaseResponse<Any>?) {
                    dismissLoading()
                    view.showCategoryUpdated()
                }

                override fun onError(msg: String?, code: Int) {
                    dismissLoading()
                    view.showUpdateCategoryError(msg)
                }
            })
    }
}
