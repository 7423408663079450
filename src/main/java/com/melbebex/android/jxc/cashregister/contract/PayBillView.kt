package com.melbebex.android.jxc.cashregister.contract

import com.melbebex.android.jxc.bean.cash.CashResult
import com.melbebex.android.jxc.bean.cashregister.ConfigInfo
import com.melbebex.android.jxc.bean.vip.NewPayInfo
import com.melbebex.android.jxc.bean.vip.balance.VipBalanceInfo

/** The pay-bill screen, as PayBillPresenter reports to it. */
interface PayBillView {

    /** The store's pay accounts. */
    fun onPayListLoaded(data: MutableList<NewPayInfo>?)

    /** The buyer's member balances. */
    fun onVipBalanceLoaded(data: MutableList<VipBalanceInfo>?)

    /** The store's cash-register settings (discounts, wipe-zero, printing). */
    fun onConfigLoaded(data: ConfigInfo?)

    /** The sale was taken by the server. */
    fun onCashSubmitted(data: CashResult?)

    /** The bill was hung (kept as a pending order). */
    fun onPaySucceeded()

    /** The pay accounts could not be loaded. */
    fun showCodeMessage(message: String?, code: Int)

    /** The store settings could not be loaded. */
    fun showCodedError(message: String?, code: Int)

    /** The member balances could not be loaded. */
    fun showWarningMessage(message: String?)

    /** The bill could not be hung. */
    fun showInfoMessage(message: String?)

    /** The sale was refused. */
    fun showErrorMessage(message: String?)
}
