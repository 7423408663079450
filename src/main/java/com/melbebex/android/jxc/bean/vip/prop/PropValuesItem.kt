package com.melbebex.android.jxc.bean.vip.prop

import com.google.gson.annotations.SerializedName as c_2

/**
 * isChecked has no key annotation and starts false. value can be reassigned, unlike tenantId and
 * id.
 */
data class PropValuesItem(
    @c_2("tenantId")
    val tenantId: String? = null,

    @c_2("id")
    val id: String? = null,

    @c_2("value")
    var value: String? = null,

    var isChecked: Boolean = false
)
