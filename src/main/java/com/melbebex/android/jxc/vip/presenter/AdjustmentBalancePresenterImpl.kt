/*
 * Serves the balance adjustment screen: queryAccounts fetches the pay accounts, and adjustBalance
 * posts a balance change for a member card. Each request runs through RxSchedulers.ioToMain, so
 * view calls happen on the main thread, and its subscription goes to addDisposable. Only the
 * adjustment shows a loading indicator, and both of its callbacks dismiss it.
 */
package com.melbebex.android.jxc.vip.presenter

import api.JxcRepository
import com.google.gson.JsonObject
import com.melbebex.android.jxc.bean.vip.NewPayInfo
import com.melbebex.android.jxc.bean.vip.balance.VipChangeBalanceResult
import com.melbebex.android.jxc.vip.contract.AdjustmentBalancePresenter
import com.melbebex.android.jxc.vip.contract.AdjustmentBalanceView
import com.melbebex.jxc.library.base.BaseResponse
import io.reactivex.disposables.Disposable
import network.ApiObserver
import network.RxSchedulers

/** Member balance adjustment (AdjustmentBalanceActivity): the pay accounts, then the change of balance. */
class AdjustmentBalancePresenterImpl(val view: AdjustmentBalanceView) : AdjustmentBalancePresenter() {

    override fun queryAccounts(m: MutableMap<String, Any>) {
        // The query map is passed through unchanged.
        JxcRepository.api.getPayInfos(m)
                .compose(RxSchedulers.ioToMain())
                .subscribe(object : ApiObserver<BaseResponse<MutableList<NewPayInfo>>?>(context) {
                    override fun onSubscribe(d: Disposable) { addDisposable(d) }
                    override fun onSuccess(response: BaseResponse<MutableList<NewPayInfo>>?) {
                        // A reply without a body reaches showAccounts as null.
                        view.showAccounts(response?.result)
                    }
                    override fun onError(errorMsg: String?, errorCode: Int) {
                        view.showError(errorMsg)
                    }
                })
    }

    override fun adjustBalance(cardId: String, json: JsonObject) {
        showLoading()
        JxcRepository.api.changeVipBalance(cardId, json)
                .compose(RxSchedulers.ioToMain())
                .subscribe(object : ApiObserver<BaseResponse<VipChangeBalanceResult>?>(context) {
                    override fun onSubscribe(d: Disposable) { addDisposable(d) }
                    override fun onSuccess(response: BaseResponse<VipChangeBalanceResult>?) {
                        dismissLoading()
                        // The result, which may be null, goes to the view unchecked; a null result
                        // is not turned into an error here.
                        view.showAdjustResult(response?.result)
                    }
                    override fun onError(errorMsg: String?, errorCode: Int) {
                        dismissLoading()
                        // A failed adjustment shows as a toast, while a failed account query goes
                        // to showError.
                        view.showToast(errorMsg)
                    }
                })
    }
}
