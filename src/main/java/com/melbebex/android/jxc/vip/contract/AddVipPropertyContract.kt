package com.melbebex.android.jxc.vip.contract

import com.google.gson.JsonObject
import base.BasePresenter

/** View of: Adding a value to a member property (AddVipPropertyActivity). */
interface AddVipPropertyView {
    fun showError(msg: String?)
    fun addSuccess()
}

/** Presenter of: Adding a value to a member property (AddVipPropertyActivity). The screen creates AddVipPropertyPresenterImpl. */
abstract class AddVipPropertyPresenter : BasePresenter() {
    abstract fun addVipProperty(params: JsonObject)
}
