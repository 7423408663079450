package com.melbebex.android.jxc.bean.vip

import com.google.gson.annotations.SerializedName

/**
 *desc 支付信息
 */
data class NewPayInfo(
        @field:SerializedName("commonSort") val commonSort: String? = null,
        @field:SerializedName("isDefault") val isDefault: Int? = null,
        @field:SerializedName("payType") val payType: Int? = null,
        @field:SerializedName("accountName") val accountName: String? = null,
        @field:SerializedName("picUlr") val picUlr: String? = null,
        @field:SerializedName("bankType") val bankType: String? = null,
        @field:SerializedName("context") val context: String? = null,
        @field:SerializedName("commonStatus") val commonStatus: Int? = null,
        @field:SerializedName("id") val id: String? = null,
        @field:SerializedName("payAccount") val payAccount: String? = null,
        @field:SerializedName("isDel") val isDel: Int? = null)
