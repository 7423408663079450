/*
 * Backs GoodsEditView with its network calls: deleting goods, two category lists, goods details by
 * id, a goods page, print templates and the shelf state. Every method builds its call through
 * getApi(), runs it on RxSchedulers.io(), delivers on RxSchedulers.mainThread() and gives the
 * Disposable to addDisposable. The three list loads, loadCategoryList, loadCategoryTree and
 * loadGoodsInfo, show no loading indicator and forward the error code. The other requests show the
 * indicator in onSubscribe and dismiss it in both callbacks, so it never outlives either outcome.
 * printType, isShelf and position never reach the server; each observer holds them and returns
 * them to the view.
 */
package app.goods.presenter

import api.JxcRepository
import app.goods.mvp.BaseHomePresenter
import app.goods.mvp.GoodsEditView
import com.melbebex.android.jxc.bean.home.GoodsDetailInfo
import com.melbebex.android.jxc.bean.home.goods.CategoryBean
import com.melbebex.android.jxc.bean.home.goods.GoodsInfoBean
import com.melbebex.android.jxc.bean.print.PrintModelBean
import com.melbebex.jxc.library.base.BaseResponse
import network.ApiObserver
import network.RxSchedulers
import io.reactivex.disposables.Disposable

class GoodsCategoryPresenter(val view: GoodsEditView) : BaseHomePresenter() {
    /**
     * The map goes to deleteGoods unchanged and the body is never read, so any success means
     * deleted to the view; the error code is dropped. deleteGoodsByCodes funnels into this with a
     * one-entry map after trimEnd(','), e.g. codes "A1,B2,," becomes {"goodsCodes" to "A1,B2"}.
     */
    fun deleteGoods(map: Map<String, Any?>) {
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
     * Calls getIndustryCategoryTree and hands the list, or null, to showCategoryList; a failure
     * passes both msg and code to showCategoryListError.
     */
    fun loadCategoryList(map: Map<String, Any?>) {
        JxcRepository.getApi().getIndustryCategoryTree(map)
            .subscribeOn(RxSchedulers.io())
            .observeOn(RxSchedulers.mainThread())
            .subscribe(object : ApiObserver<BaseResponse<MutableList<CategoryBean>>>(context) {
                // No showLoading here, so neither callback has an indicator to dismiss; adding one
                // means dismissing it in both onSuccess and onError.
                override fun onSubscribe(d: Disposable) {
                    addDisposable(d)
                }

                override fun onSuccess(t: BaseResponse<MutableList<CategoryBean>>?) {
                    view.showCategoryList(t?.result)
                }

                override fun onError(msg: String?, code: Int) {
                    view.showCategoryListError(msg, code)
                }

            })
    }

    /**
     * Calls getCategoryList and feeds showCategoryOptions; like loadCategoryList, it runs without
     * a loading indicator and forwards the error code on failure.
     */
    fun loadCategoryTree(map: Map<String, Any?>) {
        JxcRepository.getApi().getCategoryList(map)
            .subscribeOn(RxSchedulers.io())
            .observeOn(RxSchedulers.mainThread())
            .subscribe(object : ApiObserver<BaseResponse<MutableList<CategoryBean>>>(context) {
                override fun onSubscribe(d: Disposable) {
                    addDisposable(d)
                }

                override fun onSuccess(t: BaseResponse<MutableList<CategoryBean>>?) {
                    view.showCategoryOptions(t?.result)
                }

                override fun onError(msg: String?, code: Int) {
                    view.showCategoryOptionsError(msg, code)
                }

            })
    }

    /**
     * Only ids goes to the server, as a list rather than a map; printType stays local and is returned
     * with the result so the view gets back the print type the caller passed.
     */
    fun loadGoodsByIds(ids: MutableList<String>, printType: Int) {
        JxcRepository.getApi().getGoodsDetailsByIds(ids)
            .subscribeOn(RxSchedulers.io())
            .observeOn(RxSchedulers.mainThread())
            .subscribe(object : ApiObserver<BaseResponse<MutableList<GoodsDetailInfo>>>(context) {
                override fun onSubscribe(d: Disposable) {
                    addDisposable(d)
                    showLoading()
                }

                // The returned list may be null and is passed on with printType unchanged.
                override fun onSuccess(t: BaseResponse<MutableList<GoodsDetailInfo>>?) {
                    dismissLoading()
                    // The cast only widens the element type to nullable to match showGoodsPage; a
                    // null result stays null through the safe call and the nullable cast.
                    view.showGoodsPage(t?.result as MutableList<GoodsDetailInfo?>?, printType)
                }

                override fun onError(msg: String?, code: Int) {
                    dismissLoading()
                    // printType is not returned on failure; only msg reaches showGoodsPageError.
                    view.showGoodsPageError(msg)
                }

            })
    }

    /** Deletes the goods whose codes are listed, comma separated (deleteGoods: deleteGoodsList). */
    fun deleteGoodsByCodes(codes: String) = deleteGoods(mapOf("goodsCodes" to codes.trimEnd(',')))

    /**
     * Requests getGoodsPage with the caller's map and hands a single GoodsInfoBean, or null, to
     * showGoodsInfo, with no loading indicator; failures forward msg and code.
     */
    fun loadGoodsInfo(map: Map<String, Any?>) {
        JxcRepository.getApi().getGoodsPage(map)
            .subscribeOn(RxSchedulers.io())
            .observeOn(RxSchedulers.mainThread())
            .subscribe(object : ApiObserver<BaseResponse<GoodsInfoBean>>(context) {
                override fun onSubscribe(d: Disposable) {
                    addDisposable(d)
                }

                override fun onSuccess(t: BaseResponse<GoodsInfoBean>?) {
                    view.showGoodsInfo(t?.result)
                }

                override fun onError(msg: String?, code: Int) {
                    view.showGoodsInfoError(msg, code)
                }

            })
    }

    /**
     * printType is not part of the request; it is paired with the fetched template when handed to
     * showPrintLabel.
     */
    fun loadPrintModel(map: Map<String, Any?>, printType: Int) {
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
                    // printType is captured from this call's own parameter, so two overlapping
                    // calls made with 1 and 2 report 1 and 2 even if their replies arrive in the
                    // other order.
                    view.showPrintLabel(t?.result, printType)
                }

                override fun onError(msg: String?, code: Int) {
                    dismissLoading()
                    view.showPrintModelError(msg)
                }

            })
    }

    /**
     * isShelf and position are not added to the request; on success they return unchanged to showGoodsShelfDone
     * and the body is ignored, while on failure only msg reaches the view.
     */
    fun updateGoodsShelf(map: Map<String, Any?>, isShelf: Int, position: Int) {
        JxcRepository.getApi().setGoodsShelf(map)
            .subscribeOn(RxSchedulers.io())
            .observeOn(RxSchedulers.mainThread())
            .subscribe(object : ApiObserver<BaseResponse<Any>>(context) {
                override fun onSubscribe(d: Disposable) {
                    addDisposable(d)
                    showLoading()
                }

                override fun onSuccess(t: BaseResponse<Any>?) {
                    dismissLoading()
                    // Each reply carries the isShelf and position given to its own call. For
                    // example, calls with positions 2 and 5 report 2 and 5, whichever finishes
                    // first.
                    view.showGoodsShelfDone(isShelf, position)
                }

                override fun onError(msg: String?, code: Int) {
                    dismissLoading()
                    view.showGoodsShelfError(msg)
                }

            })
    }
}
