package com.melbebex.android.jxc.vip.contract

import com.google.gson.JsonObject
import com.melbebex.android.jxc.bean.vip.NewPayInfo
import com.melbebex.android.jxc.bean.vip.balance.VipChangeBalanceResult
import base.BasePresenter

/** View of: Member balance adjustment (AdjustmentBalanceActivity): the pay accounts, then the change of balance. */
interface AdjustmentBalanceView {
    fun showError(error: String?)
    fun showToast(error: String?)
    fun showAccounts(m: List<NewPayInfo>?)
    fun showAdjustResult(result: VipChangeBalanceResult?)
}

/** Presenter of: Member balance adjustment (AdjustmentBalanceActivity): the pay accounts, then the change of balance. The screen creates AdjustmentBalancePresenterImpl. */
abstract class AdjustmentBalancePresenter : BasePresenter() {
    abstract fun queryAccounts(m: MutableMap<String, Any>)
    abstract fun adjustBalance(cardId: String, json: JsonObject)
}
