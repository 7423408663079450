/*
 * Serves GoodsPrintPreviewView with four requests: deleting goods, loading a goods detail, loading
 * print templates and changing the shelf state. Each builds the call through getApi(), runs it on
 * RxSchedulers.io() and delivers to callbacks on RxSchedulers.mainThread(). Each hands the
 * Disposable to addDisposable and opens a loading indicator that both callbacks close. The
 * requests share no state beyond the view and the base presenter's helpers, and each reply arrives
 * only at its own view callbacks.
 */
package app.goods.presenter

import api.JxcRepository
import app.goods.mvp.BaseNewGoodsPresenter
import app.goods.mvp.GoodsPrintPreviewView
import com.melbebex.android.jxc.bean.home.GoodsDetailInfo
import com.melbebex.android.jxc.bean.print.PrintModelBean
import com.melbebex.jxc.library.base.BaseResponse
import network.ApiObserver
import network.RxSchedulers
import io.reactivex.disposables.Disposable

class PrintTemplatePresenter(val view: GoodsPrintPreviewView) : BaseNewGoodsPresenter() {
    fun deleteGoods(map: Map<String, Any?>) {
        // Deletes the goods named in the map (deleteGoods: deleteGoodsList); the body is
        // ignored and success only tells the view the goods is deleted.
        JxcRepository.getApi().deleteGoods(map)
            .subscribeOn(RxSchedulers.io())
            .observeOn(RxSchedulers.mainThread())
            .subscribe(object : ApiObserver<BaseResponse<Any>>(context) {
                override fun onSubscribe(d: Disposable) {
                    addDisposable(d)
                    showLoading()
                }

                override fun onSuccess(t: BaseResponse<Any>?) {
                    dismissLoading()
                    view.showGoodsDeleted()
                }

                override fun onError(msg: String?, code: Int) {
                    dismissLoading()
                    view.showDeleteGoodsError(msg)
                }

            })
    }

    /**
     * Sends the same getGoodsEditorDetail request as GoodsPrintPresenter.loadGoodsDetail; the
     * detail, or null, reaches showGoodsDetail, and a failure forwards msg and code.
     */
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

                override fun onError(msg: String?, code: Int) {
                    dismissLoading()
                    view.showGoodsDetailError(msg, code)
                }

            })
    }

    /**
     * Fetches templates with the caller's map; unlike the detail load, a failure hands only msg to
     * showPrintModelError.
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

    /**
     * isShelf is not added to the request; it is captured here and handed back on success and on
     * failure, so the view gets the same number it passed in.
     */
    fun updateGoodsShelf(map: Map<String, Any?>, isShelf: Int) {
        JxcRepository.getApi().setGoodsShelf(map)
            .subscribeOn(RxSchedulers.io())
            .observeOn(RxSchedulers.mainThread())
            .subscribe(object : ApiObserver<BaseResponse<Any>>(context) {
                override fun onSubscribe(d: Disposable) {
                    addDisposable(d)
                    showLoading()
                }

                // The body is not read; success is signalled only by echoing isShelf.
                override fun onSuccess(t: BaseResponse<Any>?) {
                    dismissLoading()
                    view.showGoodsShelfDone(isShelf)
                }

                override fun onError(msg: String?, code: Int) {
                    dismissLoading()
                    // isShelf is the value captured by this call, so overlapping calls made with 0
                    // and 1 each report their own value alongside their error message.
                    view.showGoodsShelfError(msg, isShelf)
                }

            })
    }
}
