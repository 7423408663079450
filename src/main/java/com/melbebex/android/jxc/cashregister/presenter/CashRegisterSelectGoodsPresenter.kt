/*
 * Loads goods for the cash register through JxcRepository, with answers switched to the main
 * thread. The code lookup shows the loading dialog from subscription until it succeeds or fails.
 * The paged list loads without a dialog and reports failures with their code.
 */
package com.melbebex.android.jxc.cashregister.presenter

import api.JxcRepository
import base.BasePresenter
import com.melbebex.android.jxc.bean.goods.CommonGoodsDetail
import com.melbebex.android.jxc.bean.goods.CommonGoodsListResult
import com.melbebex.android.jxc.cashregister.contract.CashRegisterSelectGoodsView
import com.melbebex.jxc.library.base.BaseResponse
import io.reactivex.disposables.Disposable
import network.ApiObserver
import network.RxSchedulers

/** Goods for the cash register: a page of the goods list, or one goods with its SKUs by code. */
class CashRegisterSelectGoodsPresenter(val view: CashRegisterSelectGoodsView) : BasePresenter() {

    /** params: goodsCode (or keyWords). */
    fun getGoodsByCode(params: Map<String, Any?>) {
        JxcRepository.getInstance()
            .getGoodsDetailInfo(params)
            .compose(RxSchedulers.ioToMain())
            .subscribe(object : ApiObserver<BaseResponse<CommonGoodsDetail>>(context) {
                // showLoading comes after addDisposable, in onSubscribe, so the dialog is up
                // before any answer can arrive.
                override fun onSubscribe(d: Disposable) {
                    addDisposable(d)
                    showLoading()
                }

                // Closes the dialog before handing over the detail, which may be null, so the
                // quantity dialog the screen opens is not behind the loading dialog.
                override fun onSuccess(t: BaseResponse<CommonGoodsDetail>?) {
                    dismissLoading()
                    view.onGoodsDetailClick(t?.result)
                }

                // Both outcomes call dismissLoading. A path that skipped it would leave the dialog
                // showing.
                override fun onError(msg: String?, code: Int) {
                    dismissLoading()
                    view.showMessage(msg)
                }
            })
    }

    /** params: pageNum, pageSize, keyWords, categoryCode, goodsCatCode and the filter's fields. */
    fun getGoodsList(params: Map<String, Any?>) {
        JxcRepository.getInstance()
            .getGoodsList(params)
            .compose(RxSchedulers.ioToMain())
            .subscribe(object : ApiObserver<BaseResponse<CommonGoodsListResult>>(context) {
                // No loading dialog here, so paging and refreshing the list do not block the
                // screen.
                override fun onSubscribe(d: Disposable) {
                    addDisposable(d)
                }

                override fun onSuccess(t: BaseResponse<CommonGoodsListResult>?) {
                    view.showGoodsList(t?.result)
                }

                // The error code is passed on as the status argument, and the view picks its load
                // page from it.
                override fun onError(msg: String?, code: Int) {
                    view.onLoadFailed(msg, code)
                }
            })
    }
}
