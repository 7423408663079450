/*
 * Submits a cash or bank-card sale as one CashModel through settleCash. The loading dialog shows
 * from subscription until the answer arrives, and the answer is switched to the main thread.
 * Success hands CashResult to the view, and failure shows the message as a toast.
 */
package com.melbebex.android.jxc.cashregister.presenter

import api.JxcRepository
import base.BasePresenter
import com.melbebex.android.jxc.bean.cash.CashModel
import com.melbebex.android.jxc.bean.cash.CashResult
import com.melbebex.android.jxc.cashregister.contract.OtherPayView
import com.melbebex.jxc.library.base.BaseResponse
import io.reactivex.disposables.Disposable
import network.ApiObserver
import network.RxSchedulers

/** The cash / bank-card payment screen's request: the sale (/v2/sale). */
class OtherPayPresenter(val view: OtherPayView) : BasePresenter() {

    fun pay(model: CashModel) {
        JxcRepository.getInstance()
            .settleCash(model)
            .compose(RxSchedulers.ioToMain())
            .subscribe(object : ApiObserver<BaseResponse<CashResult>>(context) {
                // The dialog shows in onSubscribe, so it is up from the moment the sale is sent.
                override fun onSubscribe(d: Disposable) {
                    addDisposable(d)
                    showLoading()
                }

                override fun onSuccess(t: BaseResponse<CashResult>?) {
                    dismissLoading()
                    view.onPaySuccess(t?.result)
                }

                // On failure the dialog is closed first. Only the message reaches the view, and
                // the error code is dropped.
                override fun onError(msg: String?, code: Int) {
                    dismissLoading()
                    view.showToast(msg)
                }
            })
    }
}
