package com.melbebex.android.jxc.cashregister.contract

import com.melbebex.android.jxc.bean.cash.CashResult

/** The cash / bank-card payment screen (CashRegisterOtherActivity), as OtherPayPresenter reports to it. */
interface OtherPayView {

    /** The sale was taken by the server. */
    fun onPaySuccess(result: CashResult?)

    fun showToast(msg: String?)
}
