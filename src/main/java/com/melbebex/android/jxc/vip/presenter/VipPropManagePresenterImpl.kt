/*
 * Loads the detail of a member property with its values and saves edited values back to the
 * server. queryPropValues drops null entries from the caller's map before sending it. saveProperty
 * sends the caller's JSON object unchanged and wraps the call in a loading indicator. Each
 * subscription is registered with addDisposable.
 */
package com.melbebex.android.jxc.vip.presenter

import api.JxcRepository
import com.google.gson.JsonObject
import com.melbebex.android.jxc.bean.vip.prop.PropDetailInfo
import com.melbebex.android.jxc.vip.contract.VipPropManagePresenter
import com.melbebex.android.jxc.vip.contract.VipPropManageView
import com.melbebex.jxc.library.base.BaseResponse
import io.reactivex.disposables.Disposable
import network.ApiObserver
import network.RxSchedulers

/** Managing the values of a member property (VipPropManageActivity): the values, then the saved changes. */
class VipPropManagePresenterImpl(val view: VipPropManageView) : VipPropManagePresenter() {

    override fun queryPropValues(map: MutableMap<String, Any?>) {
        JxcRepository.api.getVipPropDetail(map.nonNull())
                .compose(RxSchedulers.ioToMain())
                .subscribe(object : ApiObserver<BaseResponse<PropDetailInfo>?>(context) {
                    override fun onSubscribe(d: Disposable) { addDisposable(d) }
                    override fun onSuccess(response: BaseResponse<PropDetailInfo>?) {
                        view.showPropDetail(response?.result)
                    }
                    override fun onError(errorMsg: String?, errorCode: Int) {
                        // A failed query goes to showMessage with both message and code; a failed
                        // save goes to showError with the message only, so its code never reaches
                        // the view.
                        view.showMessage(errorMsg, errorCode)
                    }
                })
    }

    override fun saveProperty(json: JsonObject) {
        // showLoading runs before the request, and dismissLoading runs first in both callbacks, so
        // the indicator is closed before the view reacts.
        showLoading()
        JxcRepository.api.updateVipAttributeValue(json)
                .compose(RxSchedulers.ioToMain())
                .subscribe(object : ApiObserver<BaseResponse<Any>?>(context) {
                    override fun onSubscribe(d: Disposable) { addDisposable(d) }
                    override fun onSuccess(response: BaseResponse<Any>?) {
                        dismissLoading()
                        // The body is ignored; any response delivered here counts as saved.
                        view.onSaveSuccess()
                    }
                    override fun onError(errorMsg: String?, errorCode: Int) {
                        dismissLoading()
                        view.showError(errorMsg)
                    }
                })
    }

    /** The screens build maps that may hold nulls; a query sends only the keys that have values. */
    private fun Map<String, Any?>.nonNull(): MutableMap<String, Any> {
        val out = LinkedHashMap<String, Any>()
        for ((k, v) in this) if (v != null) out[k] = v
        return out
    }
}
