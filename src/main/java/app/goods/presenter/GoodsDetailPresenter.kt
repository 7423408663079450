package app.goods.presenter

import api.JxcRepository
import app.goods.mvp.BaseDetailPresenter
import app.goods.mvp.GoodsDetailView
import com.melbebex.android.jxc.bean.home.GoodsDetailInfo
import com.melbebex.jxc.library.base.BaseResponse
import network.ApiObserver
import network.RxSchedulers
import io.reactivex.disposables.Disposable
import okhttp3.RequestBody

/**
 * Presenter for GoodsDetailView covering saving an edited goods and detail loading; every request shows
 * loading and dismisses it on both outcomes.
 */
class GoodsDetailPresenter(val view: GoodsDetailView) : BaseDetailPresenter() {
    /**
     * Saves the edited goods (updateGoods, multipart) from the RequestBody parts; the returned
     * string, possibly null, goes to onEditSuccess, and a failure message goes to showError.
     */
    fun saveGoods(map: MutableMap<String, RequestBody>) {
        JxcRepository.getApi().updateGoods(map)
            .subscribeOn(RxSchedulers.io())
            .observeOn(RxSchedulers.mainThread())
            .subscribe(object : ApiObserver<BaseResponse<String>>(context) {
                override fun onSubscribe(d: Disposable) {
                    addDisposable(d)
                    showLoading()
                }

                override fun onSuccess(t: BaseResponse<String>?) {
                    dismissLoading()
                    view.onEditSuccess(t?.result)
                }

                override fun onError(msg: String?, code: Int) {
                    dismissLoading()
                    view.showError(msg)
                }

            })
    }

    /**
     * Same getGoodsEditorDetail request the print presenters use; the result, possibly null,
     * reaches onGoodsDetailLoaded unchanged.
     */
    fun queryGoodsDetail(map: Map<String, Any?>) {
        JxcRepository.getApi().getGoodsEditorDetail(map)
            .subscribeOn(RxSchedulers.io())
            .observeOn(RxSchedulers.mainThread())
            .subscribe(object : ApiObserver<BaseResponse<GoodsDetailInfo>>(context) {
                override fun onSubscribe(d: Disposable) {
                    addDisposable(d)
                    showLoading()
                }

                override fun onSuccess(t: BaseResponse<GoodsDetailInfo>?) {
                    dismissLoading()
                    view.onGoodsDetailLoaded(t?.result)
                }

                override fun onError(msg: String?, code: Int) {
                    dismissLoading()
                    view.showError(msg)
                }

            })
    }

}
