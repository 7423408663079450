/*
 * Fetches one member's personal info for the detail header, the same request the edit and info-tab
 * presenters make, and delivers the info or the failure to the view.
 */
package com.melbebex.android.jxc.vip.presenter

import api.JxcRepository
import com.melbebex.android.jxc.bean.vip.VipPersonalInfo
import com.melbebex.android.jxc.vip.contract.VipDetailPresenter
import com.melbebex.android.jxc.vip.contract.VipDetailView
import com.melbebex.jxc.library.base.BaseResponse
import io.reactivex.disposables.Disposable
import network.ApiObserver
import network.RxSchedulers

/** A member's detail header (VipDetailInfoActivity). */
class VipDetailPresenterImpl(val view: VipDetailView) : VipDetailPresenter() {

    override fun loadVipInfo(id: String) {
        JxcRepository.api.getVipPersonalInfo(id)
                .compose(RxSchedulers.ioToMain())
                .subscribe(object : ApiObserver<BaseResponse<VipPersonalInfo>?>(context) {
                    override fun onSubscribe(d: Disposable) { addDisposable(d) }
                    override fun onSuccess(response: BaseResponse<VipPersonalInfo>?) {
                        view.onVipInfoLoaded(response?.result)
                    }
                    override fun onError(errorMsg: String?, errorCode: Int) {
                        // Failures go to showLoadState with a null message turned into an empty
                        // string, while the info-tab presenter passes the message through
                        // unchanged.
                        view.showLoadState(errorMsg ?: "", errorCode)
                    }
                })
    }
}
