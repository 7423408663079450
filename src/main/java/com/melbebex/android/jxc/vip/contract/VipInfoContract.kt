package com.melbebex.android.jxc.vip.contract

import com.melbebex.android.jxc.bean.vip.VipPersonalInfo
import com.melbebex.android.jxc.bean.vip.VipPropGroup
import base.BasePresenter

/** View of: A member's info tab (VipInfoFragment): the member and the property groups. */
interface VipInfoView {
    fun showLoadState(err: String?, code: Int)
    fun onVipInfoLoaded(g: VipPersonalInfo?)
    fun onPropGroupsLoaded(list: List<VipPropGroup?>?)
    fun showToast(err: String?, code: Int)
}

/** Presenter of: A member's info tab (VipInfoFragment): the member and the property groups. The screen creates VipInfoPresenterImpl. */
abstract class VipInfoPresenter : BasePresenter() {
    abstract fun getVipInfo(id: String)
    abstract fun getVipPropGroups()
}
