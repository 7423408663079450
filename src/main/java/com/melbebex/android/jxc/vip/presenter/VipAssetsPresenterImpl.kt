/*
 * Fetches a member's list of balances by member id and hands either the list or the failure
 * message and code to the view. The request is composed with RxSchedulers.ioToMain() and its
 * subscription is registered through addDisposable.
 */
package com.melbebex.android.jxc.vip.presenter

import api.JxcRepository
import com.melbebex.android.jxc.bean.vip.balance.VipBalanceInfo
import com.melbebex.android.jxc.vip.contract.VipAssetsPresenter
import com.melbebex.android.jxc.vip.contract.VipAssetsView
import com.melbebex.jxc.library.base.BaseResponse
import io.reactivex.disposables.Disposable
import network.ApiObserver
import network.RxSchedulers

/** A member's balances (VipAssetsFragment). */
class VipAssetsPresenterImpl(val view: VipAssetsView) : VipAssetsPresenter() {

    override fun getVipBalance(id: String) {
        JxcRepository.api.getVipBalances(id)
                .compose(RxSchedulers.ioToMain())
                .subscribe(object : ApiObserver<BaseResponse<MutableList<VipBalanceInfo>>?>(context) {
                    override fun onSubscribe(d: Disposable) { addDisposable(d) }
                    override fun onSuccess(response: BaseResponse<MutableList<VipBalanceInfo>>?) {
                        view.showBalanceList(response?.result)
                    }
                    override fun onError(errorMsg: String?, errorCode: Int) {
                        // A null message is replaced by an empty string before it reaches
                        // showStatus, while a null response still gives showBalanceList a null
                        // list.
                        view.showStatus(errorMsg ?: "", errorCode)
                    }
                })
    }
}
