/*
 * One prop value read from JSON, plus a local selection flag.
 */
package com.melbebex.android.jxc.bean.vip.prop

import com.google.gson.annotations.SerializedName

data class PropValuesItem(
    @SerializedName("tenantId")
    val tenantId: String? = null,

    @SerializedName("id")
    val id: String? = null,

    @SerializedName("value")
    var value: String? = null,

    var isChecked: Boolean = false
)
