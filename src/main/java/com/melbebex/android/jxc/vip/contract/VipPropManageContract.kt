package com.melbebex.android.jxc.vip.contract

import com.google.gson.JsonObject
import com.melbebex.android.jxc.bean.vip.prop.PropDetailInfo
import base.BasePresenter

/** View of: Managing the values of a member property (VipPropManageActivity): the values, then the saved changes. */
interface VipPropManageView {
    fun showMessage(message: String?, code: Int)
    fun showError(error: String?)
    fun showPropDetail(data: PropDetailInfo?)
    fun onSaveSuccess()
}

/** Presenter of: Managing the values of a member property (VipPropManageActivity): the values, then the saved changes. The screen creates VipPropManagePresenterImpl. */
abstract class VipPropManagePresenter : BasePresenter() {
    abstract fun queryPropValues(map: MutableMap<String, Any?>)
    abstract fun saveProperty(json: JsonObject)
}
