package com.melbebex.android.jxc.vip.contract

import com.melbebex.android.jxc.bean.vip.VipPersonalInfo
import base.BasePresenter

/** View of: A member's detail header (VipDetailInfoActivity). */
interface VipDetailView {
    fun showLoadState(codeType: String, status: Int)
    fun onVipInfoLoaded(info: VipPersonalInfo?)
}

/** Presenter of: A member's detail header (VipDetailInfoActivity). The screen creates VipDetailPresenterImpl. */
abstract class VipDetailPresenter : BasePresenter() {
    abstract fun loadVipInfo(id: String)
}
