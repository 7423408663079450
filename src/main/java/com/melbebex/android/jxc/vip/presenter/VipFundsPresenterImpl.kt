/*
 * Queries a member's balance changes. The caller's map of query values is stripped of null entries
 * and then sent with the member id and the list of selected change types. The result or the
 * failure is passed to the view, and the subscription is registered through addDisposable.
 */
package com.melbebex.android.jxc.vip.presenter

import api.JxcRepository
import com.melbebex.android.jxc.bean.vip.balance.VipBalanceContactInfo
import com.melbebex.android.jxc.vip.contract.VipFundsPresenter
import com.melbebex.android.jxc.vip.contract.VipFundsView
import com.melbebex.jxc.library.base.BaseResponse
import io.reactivex.disposables.Disposable
import network.ApiObserver
import network.RxSchedulers

/** A member's balance changes (VipFundsListActivity), filtered by change types. */
class VipFundsPresenterImpl(val view: VipFundsView) : VipFundsPresenter() {

    override fun queryBalanceList(map: MutableMap<String, Any?>, memberId: String, filterItems: List<String>) {
        JxcRepository.api.getVipBalanceContact(map.nonNull(), memberId, filterItems)
                .compose(RxSchedulers.ioToMain())
                .subscribe(object : ApiObserver<BaseResponse<VipBalanceContactInfo>?>(context) {
                    override fun onSubscribe(d: Disposable) { addDisposable(d) }
                    override fun onSuccess(response: BaseResponse<VipBalanceContactInfo>?) {
                        // A null response reaches showBalanceInfo as null.
                        view.showBalanceInfo(response?.result)
                    }
                    override fun onError(errorMsg: String?, errorCode: Int) {
                        view.showError(errorMsg, errorCode)
                    }
                })
    }

    /** The screens build maps that may hold nulls; a query sends only the keys that have values. */
    private fun Map<String, Any?>.nonNull(): MutableMap<String, Any> {
        val out = LinkedHashMap<String, Any>()
        // Example: {page=1, size=20, type=null} becomes {page=1, size=20}; the LinkedHashMap keeps
        // the caller's key order, and the caller's map is left unchanged.
        for ((k, v) in this) if (v != null) out[k] = v
        return out
    }
}
