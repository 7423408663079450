/*
 * Loads a member property's detail for the selection screen, using the same request the
 * property-management presenter makes. Null entries are stripped from the query map first, and the
 * result or the failure then reaches the view. The subscription is registered through
 * addDisposable.
 */
package com.melbebex.android.jxc.vip.presenter

import api.JxcRepository
import com.melbebex.android.jxc.bean.vip.prop.PropDetailInfo
import com.melbebex.android.jxc.vip.contract.VipPropertySelectPresenter
import com.melbebex.android.jxc.vip.contract.VipPropertySelectView
import com.melbebex.jxc.library.base.BaseResponse
import io.reactivex.disposables.Disposable
import network.ApiObserver
import network.RxSchedulers

/** Picking values of a member property (SelectVipPropertyActivity). */
class VipPropertySelectPresenterImpl(val view: VipPropertySelectView) : VipPropertySelectPresenter() {

    override fun loadPropDetail(map: MutableMap<String, Any?>) {
        JxcRepository.api.getVipPropDetail(map.nonNull())
                .compose(RxSchedulers.ioToMain())
                .subscribe(object : ApiObserver<BaseResponse<PropDetailInfo>?>(context) {
                    override fun onSubscribe(d: Disposable) { addDisposable(d) }
                    override fun onSuccess(response: BaseResponse<PropDetailInfo>?) {
                        view.showPropDetail(response?.result)
                    }
                    override fun onError(errorMsg: String?, errorCode: Int) {
                        // A null message becomes an empty string before it reaches showStatus.
                        view.showStatus(errorMsg ?: "", errorCode)
                    }
                })
    }

    /** The screens build maps that may hold nulls; a query sends only the keys that have values. */
    private fun Map<String, Any?>.nonNull(): MutableMap<String, Any> {
        val out = LinkedHashMap<String, Any>()
        // Entries with a null value are skipped: {propId=7, keyword=null} yields {propId=7}, in
        // the caller's key order.
        for ((k, v) in this) if (v != null) out[k] = v
        return out
    }
}
