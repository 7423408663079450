/*
 * Loads the two inputs GoodsPrintView uses as separate requests: a goods detail from
 * getGoodsEditorDetail and a print template from getPrintTemplates. Each runs on
 * RxSchedulers.io(), delivers on RxSchedulers.mainThread(), registers its Disposable and pairs
 * showLoading with dismissLoading on both outcomes. The calls share nothing except the view and
 * the base presenter's helpers. The view therefore receives showGoodsDetail and showPrintModel in
 * whatever order the replies arrive.
 */
package app.goods.presenter

import api.JxcRepository
import app.goods.mvp.BaseLabelPresenter
import app.goods.mvp.GoodsPrintView
import com.melbebex.android.jxc.bean.home.GoodsDetailInfo
import com.melbebex.android.jxc.bean.print.PrintModelBean
import com.melbebex.jxc.library.base.BaseResponse
import network.ApiObserver
import network.RxSchedulers
import io.reactivex.disposables.Disposable

class GoodsPrintPresenter(val view: GoodsPrintView) : BaseLabelPresenter() {
    fun loadGoodsDetail(map: Map<String, Any?>) {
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
                    view.showGoodsDetail(t?.result)
                }

                // The detail failure passes both msg and code, whereas the template failure below
                // passes msg only.
                override fun onError(msg: String?, code: Int) {
                    dismissLoading()
                    view.showGoodsDetailError(msg, code)
                }

            })
    }

    /**
     * Asks getPrintTemplates with the caller's map; a null result is handed to showPrintModel as
     * is.
     */
    fun loadPrintModel(map: Map<String, Any?>) {
        JxcRepository.getApi().getPrintTemplates(map)
            .subscribeOn(RxSchedulers.io())
            .observeOn(RxSchedulers.mainThread())
            .subscribe(object : ApiObserver<BaseResponse<PrintModelBean>>(context) {
                override fun onSubscribe(d: Disposable) {
                    addDisposable(d)
                    showLoading()
                }

                override fun onSuccess(t: BaseResponse<PrintModelBean>?) {
                    dismissLoading()
                    view.showPrintModel(t?.result)
                }

                override fun onError(msg: String?, code: Int) {
                    dismissLoading()
                    view.showPrintModelError(msg)
                }

            })
    }
}
