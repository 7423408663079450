package com.melbebex.android.jxc.vip.contract

import com.melbebex.android.jxc.bean.vip.balance.VipBalanceInfo
import base.BasePresenter

/** View of: A member's balances (VipAssetsFragment). */
interface VipAssetsView {
    fun showStatus(msg: String, type: Int)
    fun showBalanceList(data: List<VipBalanceInfo>?)
}

/** Presenter of: A member's balances (VipAssetsFragment). The screen creates VipAssetsPresenterImpl. */
abstract class VipAssetsPresenter : BasePresenter() {
    abstract fun getVipBalance(id: String)
}
