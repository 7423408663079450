/*
 * Sends a new value of a member property to the server and tells AddVipPropertyView how it went,
 * with a loading indicator shown while the request runs.
 */
package com.melbebex.android.jxc.vip.presenter

import api.JxcRepository
import com.google.gson.JsonObject
import com.melbebex.android.jxc.vip.contract.AddVipPropertyPresenter
import com.melbebex.android.jxc.vip.contract.AddVipPropertyView
import com.melbebex.jxc.library.base.BaseResponse
import io.reactivex.disposables.Disposable
import network.ApiObserver
import network.RxSchedulers

/** Adding a value to a member property (AddVipPropertyActivity). */
class AddVipPropertyPresenterImpl(val view: AddVipPropertyView) : AddVipPropertyPresenter() {

    override fun addVipProperty(params: JsonObject) {
        // The indicator is shown before subscribing, so both callbacks below must dismiss it.
        showLoading()
        JxcRepository.api.addVipAttributeValue(params)
                .compose(RxSchedulers.ioToMain())
                .subscribe(object : ApiObserver<BaseResponse<Any>?>(context) {
                    override fun onSubscribe(d: Disposable) { addDisposable(d) }
                    override fun onSuccess(response: BaseResponse<Any>?) {
                        dismissLoading()
                        // The reply body is not read: any onSuccess counts as added.
                        view.addSuccess()
                    }
                    override fun onError(errorMsg: String?, errorCode: Int) {
                        dismissLoading()
                        // Only the message reaches the view; errorCode is dropped.
                        view.showError(errorMsg)
                    }
                })
    }
}
