package com.melbebex.android.jxc.vip.contract

import com.melbebex.android.jxc.bean.vip.balance.VipBalanceContactInfo
import base.BasePresenter

/** View of: A member's balance changes (VipFundsListActivity), filtered by change types. */
interface VipFundsView {
    fun showBalanceInfo(vipBalanceContactInfo: VipBalanceContactInfo?)
    fun showError(msg: String?, errCode: Int)
}

/** Presenter of: A member's balance changes (VipFundsListActivity), filtered by change types. The screen creates VipFundsPresenterImpl. */
abstract class VipFundsPresenter : BasePresenter() {
    abstract fun queryBalanceList(map: MutableMap<String, Any?>, memberId: String, filterItems: List<String>)
}
