/*
 * Loads member property groups and submits a new member for the add-member screen, passing each
 * result to AddVipView. Both requests go through JxcRepository.api and RxSchedulers.ioToMain, so
 * view calls come back on the main thread, and each subscription is handed to addDisposable. Only
 * addVip shows a loading indicator, and both of its callbacks dismiss it.
 */
package com.melbebex.android.jxc.vip.presenter

import api.JxcRepository
import com.google.gson.JsonObject
import com.melbebex.android.jxc.bean.vip.AddVipSuccess
import com.melbebex.android.jxc.bean.vip.VipPropGroup
import com.melbebex.android.jxc.vip.contract.AddVipPresenter
import com.melbebex.android.jxc.vip.contract.AddVipView
import com.melbebex.jxc.library.base.BaseResponse
import io.reactivex.disposables.Disposable
import network.ApiObserver
import network.RxSchedulers

/** Adding a member (AddVipActivity): the member property groups, then the new member. */
class AddVipPresenterImpl(val view: AddVipView) : AddVipPresenter() {

    override fun loadPropGroups() {
        JxcRepository.api.getVipPropGroups()
                .compose(RxSchedulers.ioToMain())
                .subscribe(object : ApiObserver<BaseResponse<MutableList<VipPropGroup>>?>(context) {
                    override fun onSubscribe(d: Disposable) { addDisposable(d) }
                    override fun onSuccess(response: BaseResponse<MutableList<VipPropGroup>>?) {
                        // A missing body or result reaches the view as null.
                        view.onPropGroups(response?.result)
                    }
                    override fun onError(errorMsg: String?, errorCode: Int) {
                        // Errors here go to showMessage, not to showErrorMessage as addVip's do.
                        view.showMessage(errorMsg, errorCode)
                    }
                })
    }

    override fun addVip(json: JsonObject) {
        showLoading()
        JxcRepository.api.addVip(json)
                .compose(RxSchedulers.ioToMain())
                .subscribe(object : ApiObserver<BaseResponse<AddVipSuccess>?>(context) {
                    override fun onSubscribe(d: Disposable) { addDisposable(d) }
                    override fun onSuccess(response: BaseResponse<AddVipSuccess>?) {
                        dismissLoading()
                        // A reply without a result counts as failure: responseMsg goes to
                        // showErrorMessage with ApiObserver.CODE_ERROR, so onAddSuccess only ever
                        // gets a non-null value.
                        response?.result?.let { view.onAddSuccess(it) } ?: view.showErrorMessage(response?.responseMsg, ApiObserver.CODE_ERROR)
                    }
                    override fun onError(errorMsg: String?, errorCode: Int) {
                        dismissLoading()
                        view.showErrorMessage(errorMsg, errorCode)
                    }
                })
    }
}
