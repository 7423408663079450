package com.melbebex.android.jxc.bean.sales

import com.google.gson.annotations.SerializedName

/**
 * User
 */
data class UserParam(
    @SerializedName("salesmanId")
    val salesmanId: String? = null,
    @SerializedName("salesmanName")
    val salesmanName: String? = null
)
