package com.melbebex.android.jxc.vip.contract

import com.melbebex.android.jxc.bean.vip.prop.PropDetailInfo
import base.BasePresenter

/** View of: Picking values of a member property (SelectVipPropertyActivity). */
interface VipPropertySelectView {
    fun showStatus(msg: String, type: Int)
    fun showPropDetail(propDetailInfo: PropDetailInfo?)
}

/** Presenter of: Picking values of a member property (SelectVipPropertyActivity). The screen creates VipPropertySelectPresenterImpl. */
abstract class VipPropertySelectPresenter : BasePresenter() {
    abstract fun loadPropDetail(map: MutableMap<String, Any?>)
}
