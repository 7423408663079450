/*
 * Feeds the member info tab from two independent requests, the member's personal info and the
 * property groups, each with its own view callbacks for success and failure. Nothing orders the
 * two responses, so either may reach the view first. Each subscription is registered through
 * addDisposable.
 */
package com.melbebex.android.jxc.vip.presenter

import api.JxcRepository
import com.melbebex.android.jxc.bean.vip.VipPersonalInfo
import com.melbebex.android.jxc.bean.vip.VipPropGroup
import com.melbebex.android.jxc.vip.contract.VipInfoPresenter
import com.melbebex.android.jxc.vip.contract.VipInfoView
import com.melbebex.jxc.library.base.BaseResponse
import io.reactivex.disposables.Disposable
import network.ApiObserver
import network.RxSchedulers

/** A member's info tab (VipInfoFragment): the member and the property groups. */
class VipInfoPresenterImpl(val view: VipInfoView) : VipInfoPresenter() {

    override fun getVipInfo(id: String) {
        JxcRepository.api.getVipPersonalInfo(id)
                .compose(RxSchedulers.ioToMain())
                .subscribe(object : ApiObserver<BaseResponse<VipPersonalInfo>?>(context) {
                    override fun onSubscribe(d: Disposable) { addDisposable(d) }
                    override fun onSuccess(response: BaseResponse<VipPersonalInfo>?) {
                        view.onVipInfoLoaded(response?.result)
                    }
                    override fun onError(errorMsg: String?, errorCode: Int) {
                        // The error message is passed on even when it is null, unlike the detail
                        // presenter, which swaps a null message for an empty string.
                        view.showLoadState(errorMsg, errorCode)
                    }
                })
    }

    override fun getVipPropGroups() {
        JxcRepository.api.getVipPropGroups()
                .compose(RxSchedulers.ioToMain())
                .subscribe(object : ApiObserver<BaseResponse<MutableList<VipPropGroup>>?>(context) {
                    override fun onSubscribe(d: Disposable) { addDisposable(d) }
                    override fun onSuccess(response: BaseResponse<MutableList<VipPropGroup>>?) {
                        view.onPropGroupsLoaded(response?.result)
                    }
                    override fun onError(errorMsg: String?, errorCode: Int) {
                        // A failed group load only goes to showToast, so it does not take the
                        // load-state path that a failed member load takes.
                        view.showToast(errorMsg, errorCode)
                    }
                })
    }
}
