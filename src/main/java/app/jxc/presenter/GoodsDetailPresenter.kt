/*
 * Presenter for a goods screen that fetches a single goods detail record, or a goods list matching
 * the given parameters, and forwards each result to GoodsDetailView. Both requests go through
 * JxcRepository.api with RxSchedulers.ioToMain and pass their Disposable to attachDisposable;
 * neither shows a progress indicator.
 */
package app.jxc.presenter

import api.JxcRepository
import app.jxc.base.BaseGoodsDetailPresenter
import app.jxc.base.GoodsDetailView
import network.ApiObserver
import network.RxSchedulers
import com.melbebex.android.jxc.bean.goods.CommonGoodsDetail
import com.melbebex.android.jxc.bean.goods.CommonGoodsListResult
import com.melbebex.jxc.library.base.BaseResponse
import io.reactivex.disposables.Disposable

// 商品详情
class GoodsDetailPresenter(val view: GoodsDetailView) : BaseGoodsDetailPresenter() {

    fun loadGoodsDetail(map: Map<String, Any?>) {
        JxcRepository.api.getGoodsDetailInfo(map)
            .compose(RxSchedulers.ioToMain())
            .subscribe(object : ApiObserver<BaseResponse<CommonGoodsDetail>>(context) {
                override fun onError(message: String?, code: Int) {
                    view.showError(message)
                }

                override fun onSubscribe(d: Disposable) {
                    attachDisposable(d)
                }

                override fun onNext(response: BaseResponse<CommonGoodsDetail>?) {
                    // The result is forwarded as is, so a null response or result reaches
                    // onGoodsDetail as null.
                    view.onGoodsDetail(response?.result)
                }
            })
    }

    fun loadGoodsList(map: Map<String, Any?>) {
        JxcRepository.api.getGoodsListByParams(map)
            .compose(RxSchedulers.ioToMain())
            .subscribe(object : ApiObserver<BaseResponse<CommonGoodsListResult>>(context) {
                override fun onError(message: String?, code: Int) {
                    // Only the list failure carries the error code; a detail failure gives
                    // showError just the message.
                    view.onLoadFailed(message, code)
                }

                override fun onSubscribe(d: Disposable) {
                    attachDisposable(d)
                }

                override fun onNext(response: BaseResponse<CommonGoodsListResult>?) {
                    view.onGoodsListLoaded(response?.result)
                }
            })
    }
}
