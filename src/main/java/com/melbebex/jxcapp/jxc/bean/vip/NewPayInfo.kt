package com.melbebex.jxcapp.jxc.bean.vip

import com.google.gson.annotations.SerializedName

/**
 *
 * 付款信息
 *
 */

data class NewPayInfo(
    @SerializedName("commonSort") val commonSort: String? = null,
    @SerializedName("isDefault") val isDefault: Int? = null,
    @SerializedName("payType") val payType: Int? = null,
    @SerializedName("accountName") val accountName: String? = null,
    @SerializedName("picUlr") val picUlr: String? = null,
    @SerializedName("bankType") val bankType: String? = null,
    @SerializedName("context") val context: String? = null,
    @SerializedName("commonStatus") val commonStatus: Int? = null,
    @SerializedName("id") val id: String? = null,
    @SerializedName("payAccount") val payAccount: String? = null,
    @SerializedName("isDel") val isDel: Int? = null
)
