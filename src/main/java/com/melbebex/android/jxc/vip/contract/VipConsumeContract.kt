package com.melbebex.android.jxc.vip.contract

import com.melbebex.android.jxc.bean.vip.balance.VipConsumeHis
import base.BasePresenter

/** View of: A member's consumption summary (VipConsumeRecordFragment). */
interface VipConsumeView {
    fun onDataLoaded(data: VipConsumeHis?)
    fun showError(err: String?, code: Int)
}

/** Presenter of: A member's consumption summary (VipConsumeRecordFragment). The screen creates VipConsumePresenterImpl. */
abstract class VipConsumePresenter : BasePresenter() {
    abstract fun loadConsumeHis(id: String)
}
