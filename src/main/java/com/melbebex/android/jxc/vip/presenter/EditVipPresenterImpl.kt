/*
 * Drives the member edit screen with three independent server calls: the member's current data,
 * the property groups, and the update of the edited member. Each call composes a JxcRepository.api
 * request with RxSchedulers.ioToMain() and registers its subscription through addDisposable as it
 * starts. Nothing orders the two loads, so either result may reach the view first, and only submit
 * shows a loading indicator.
 */
package com.melbebex.android.jxc.vip.presenter

import api.JxcRepository
import com.google.gson.JsonObject
import com.melbebex.android.jxc.bean.vip.VipPersonalInfo
import com.melbebex.android.jxc.bean.vip.VipPropGroup
import com.melbebex.android.jxc.vip.contract.EditVipPresenter
import com.melbebex.android.jxc.vip.contract.EditVipView
import com.melbebex.jxc.library.base.BaseResponse
import io.reactivex.disposables.Disposable
import network.ApiObserver
import network.RxSchedulers

/** Editing a member (EditVipActivity): the member, the property groups, then the update. */
class EditVipPresenterImpl(val view: EditVipView) : EditVipPresenter() {

    override fun loadMemberInfo(memberId: String) {
        JxcRepository.api.getVipPersonalInfo(memberId)
                .compose(RxSchedulers.ioToMain())
                .subscribe(object : ApiObserver<BaseResponse<VipPersonalInfo>?>(context) {
                    override fun onSubscribe(d: Disposable) { addDisposable(d) }
                    override fun onSuccess(response: BaseResponse<VipPersonalInfo>?) {
                        // A null response reaches the view as a null member, so onVipInfoLoaded
                        // receives null in that case.
                        view.onVipInfoLoaded(response?.result)
                    }
                    override fun onError(errorMsg: String?, errorCode: Int) {
                        view.showError(errorMsg, errorCode)
                    }
                })
    }

    override fun loadPropConfig() {
        JxcRepository.api.getVipPropGroups()
                .compose(RxSchedulers.ioToMain())
                .subscribe(object : ApiObserver<BaseResponse<MutableList<VipPropGroup>>?>(context) {
                    override fun onSubscribe(d: Disposable) { addDisposable(d) }
                    override fun onSuccess(response: BaseResponse<MutableList<VipPropGroup>>?) {
                        view.onPropGroupsLoaded(response?.result)
                    }
                    override fun onError(errorMsg: String?, errorCode: Int) {
                        // A failed property-group load is routed to showWarning, unlike a failed
                        // member load, which uses showError.
                        view.showWarning(errorMsg, errorCode)
                    }
                })
    }

    override fun submit(json: JsonObject, memberId: String) {
        // The indicator opens before the request, and both callbacks close it before telling the
        // view, so success and failure each leave it dismissed.
        showLoading()
        JxcRepository.api.updateVip(json, memberId)
                .compose(RxSchedulers.ioToMain())
                .subscribe(object : ApiObserver<BaseResponse<Any>?>(context) {
                    override fun onSubscribe(d: Disposable) { addDisposable(d) }
                    override fun onSuccess(response: BaseResponse<Any>?) {
                        dismissLoading()
                        // The response body is ignored; any response delivered here counts as a
                        // completed edit.
                        view.onEditSuccess()
                    }
                    override fun onError(errorMsg: String?, errorCode: Int) {
                        dismissLoading()
                        view.showInfoToast(errorMsg, errorCode)
                    }
                })
    }
}
