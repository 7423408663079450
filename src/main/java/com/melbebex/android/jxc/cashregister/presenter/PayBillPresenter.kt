/*
 * Sends the pay-bill screen's five requests through JxcRepository and hands each answer to the
 * PayBillView. Every method builds its request, composes RxSchedulers.ioToMain() and subscribes an
 * ApiObserver. That observer's onSubscribe passes the Disposable to addDisposable, onSuccess gives
 * the response's result (which may be null) to one view callback, and onError goes to one message
 * method. The two order calls, submitCash and confirmPay, also show a loading indicator on
 * subscribe and dismiss it in both outcomes; the three loads show none. The methods keep no state
 * of their own, so they can be called in any order.
 */
package com.melbebex.android.jxc.cashregister.presenter

import api.JxcRepository
import base.BasePresenter
import com.melbebex.android.jxc.bean.cash.CashModel
import com.melbebex.android.jxc.bean.cash.CashResult
import com.melbebex.android.jxc.bean.cashregister.ConfigInfo
import com.melbebex.android.jxc.bean.vip.NewPayInfo
import com.melbebex.android.jxc.bean.vip.balance.VipBalanceInfo
import com.melbebex.android.jxc.cashregister.contract.PayBillView
import com.melbebex.jxc.library.base.BaseResponse
import io.reactivex.disposables.Disposable
import network.ApiObserver
import network.RxSchedulers

/**
 * The pay-bill screen's requests: the store's pay accounts (/v2/store/pay-info), its settings, the
 * buyer's member balance, hanging the bill (/v2/order/hang) and the sale itself (/v2/sale).
 */
class PayBillPresenter(val view: PayBillView) : BasePresenter() {

    /** params: status, queryType (1 with a member, 2 without). */
    fun loadPayList(params: Map<String, Any?>) {
        // The pay accounts go to onPayListLoaded as they come; a failure reaches showCodeMessage
        // with both the message and the server's code.
        JxcRepository.getInstance()
            .getPayInfos(params)
            .compose(RxSchedulers.ioToMain())
            .subscribe(object : ApiObserver<BaseResponse<MutableList<NewPayInfo>>>(context) {
                override fun onSubscribe(d: Disposable) {
                    addDisposable(d)
                }

                override fun onSuccess(t: BaseResponse<MutableList<NewPayInfo>>?) {
                    view.onPayListLoaded(t?.result)
                }

                override fun onError(msg: String?, code: Int) {
                    view.showCodeMessage(msg, code)
                }
            })
    }

    fun loadVipBalance(memberId: String) {
        // "0" is the walk-in buyer, who has no balance.
        if (memberId == "0") return
        // For any other id the balances go to onVipBalanceLoaded; a failure only shows a warning,
        // and its code is not passed on.
        JxcRepository.getInstance()
            .getVipBalances(memberId)
            .compose(RxSchedulers.ioToMain())
            .subscribe(object : ApiObserver<BaseResponse<MutableList<VipBalanceInfo>>>(context) {
                override fun onSubscribe(d: Disposable) {
                    addDisposable(d)
                }

                override fun onSuccess(t: BaseResponse<MutableList<VipBalanceInfo>>?) {
                    view.onVipBalanceLoaded(t?.result)
                }

                override fun onError(msg: String?, code: Int) {
                    view.showWarningMessage(msg)
                }
            })
    }

    /** params: storeId. */
    fun loadConfigInfo(params: Map<String, Any?>) {
        // The store's settings for the storeId in params go to onConfigLoaded; a failure goes to
        // showCodedError with its code.
        JxcRepository.getInstance()
            .getConfigInfo(params)
            .compose(RxSchedulers.ioToMain())
            .subscribe(object : ApiObserver<BaseResponse<ConfigInfo>>(context) {
                override fun onSubscribe(d: Disposable) {
                    addDisposable(d)
                }

                override fun onSuccess(t: BaseResponse<ConfigInfo>?) {
                    view.onConfigLoaded(t?.result)
                }

                override fun onError(msg: String?, code: Int) {
                    view.showCodedError(msg, code)
                }
            })
    }

    /** Hangs the bill: the server keeps it as a pending order. */
    fun submitCash(model: CashModel) {
        JxcRepository.getInstance()
            .holdOrder(model)
            .compose(RxSchedulers.ioToMain())
            .subscribe(object : ApiObserver<BaseResponse<Any>>(context) {
                override fun onSubscribe(d: Disposable) {
                    addDisposable(d)
                    // Loading starts only once the subscription exists. Both onSuccess and onError
                    // dismiss it, so the indicator closes whichever way the request ends.
                    showLoading()
                }

                override fun onSuccess(t: BaseResponse<Any>?) {
                    dismissLoading()
                    // The hang call's payload is not read; success alone calls onPaySucceeded.
                    view.onPaySucceeded()
                }

                override fun onError(msg: String?, code: Int) {
                    dismissLoading()
                    view.showInfoMessage(msg)
                }
            })
    }

    /** Sells the bill with the payment the model carries (member balance, QR code). */
    fun confirmPay(model: CashModel) {
        // Settles the sale with settleCash. Unlike submitCash, the answer carries a CashResult,
        // which goes to onCashSubmitted; a failure goes to showErrorMessage.
        JxcRepository.getInstance()
            .settleCash(model)
            .compose(RxSchedulers.ioToMain())
            .subscribe(object : ApiObserver<BaseResponse<CashResult>>(context) {
                override fun onSubscribe(d: Disposable) {
                    addDisposable(d)
                    showLoading()
                }

                override fun onSuccess(t: BaseResponse<CashResult>?) {
                    dismissLoading()
                    view.onCashSubmitted(t?.result)
                }

                override fun onError(msg: String?, code: Int) {
                    dismissLoading()
                    view.showErrorMessage(msg)
                }
            })
    }
}
