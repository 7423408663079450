/*
 * Loads one member's consumption summary by id and hands it, or the error message and code, to the
 * view; the request's subscription is registered with addDisposable.
 */
package com.melbebex.android.jxc.vip.presenter

import api.JxcRepository
import com.melbebex.android.jxc.bean.vip.balance.VipConsumeHis
import com.melbebex.android.jxc.vip.contract.VipConsumePresenter
import com.melbebex.android.jxc.vip.contract.VipConsumeView
import com.melbebex.jxc.library.base.BaseResponse
import io.reactivex.disposables.Disposable
import network.ApiObserver
import network.RxSchedulers

/** A member's consumption summary (VipConsumeRecordFragment). */
class VipConsumePresenterImpl(val view: VipConsumeView) : VipConsumePresenter() {

    override fun loadConsumeHis(id: String) {
        JxcRepository.api.getVipConsumeHistory(id)
                .compose(RxSchedulers.ioToMain())
                .subscribe(object : ApiObserver<BaseResponse<VipConsumeHis>?>(context) {
                    override fun onSubscribe(d: Disposable) { addDisposable(d) }
                    override fun onSuccess(response: BaseResponse<VipConsumeHis>?) {
                        // A null response gives onDataLoaded null, the same as a response whose
                        // result is null.
                        view.onDataLoaded(response?.result)
                    }
                    override fun onError(errorMsg: String?, errorCode: Int) {
                        view.showError(errorMsg, errorCode)
                    }
                })
    }
}
