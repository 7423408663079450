package com.melbebex.android.jxc.vip.contract

import com.google.gson.JsonObject
import com.melbebex.android.jxc.bean.vip.VipPersonalInfo
import com.melbebex.android.jxc.bean.vip.VipPropGroup
import base.BasePresenter

/** View of: Editing a member (EditVipActivity): the member, the property groups, then the update. */
interface EditVipView {
    fun showWarning(message: String?, code: Int)
    fun showError(message: String?, code: Int)
    fun showInfoToast(message: String?, code: Int)
    fun onVipInfoLoaded(vipInfo: VipPersonalInfo?)
    fun onPropGroupsLoaded(propGroups: MutableList<VipPropGroup>?)
    fun onEditSuccess()
}

/** Presenter of: Editing a member (EditVipActivity): the member, the property groups, then the update. The screen creates EditVipPresenterImpl. */
abstract class EditVipPresenter : BasePresenter() {
    abstract fun loadMemberInfo(memberId: String)
    abstract fun loadPropConfig()
    abstract fun submit(json: JsonObject, memberId: String)
}
