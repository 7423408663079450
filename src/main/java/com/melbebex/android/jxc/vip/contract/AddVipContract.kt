package com.melbebex.android.jxc.vip.contract

import com.google.gson.JsonObject
import com.melbebex.android.jxc.bean.vip.AddVipSuccess
import com.melbebex.android.jxc.bean.vip.VipPropGroup
import base.BasePresenter

/** View of: Adding a member (AddVipActivity): the member property groups, then the new member. */
interface AddVipView {
    fun onPropGroups(groups: List<VipPropGroup>?)
    fun onAddSuccess(info: AddVipSuccess)
    fun showMessage(content: String?, type: Int)
    fun showErrorMessage(content: String?, type: Int)
}

/** Presenter of: Adding a member (AddVipActivity): the member property groups, then the new member. The screen creates AddVipPresenterImpl. */
abstract class AddVipPresenter : BasePresenter() {
    abstract fun loadPropGroups()
    abstract fun addVip(json: JsonObject)
}
