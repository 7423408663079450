package com.melbebex.android.jxc.bean.vip

import com.google.gson.annotations.SerializedName as SerializedField

/**
 *desc 支付信息
 */
data class NewPayInfo(
        @field:SerializedField("commonSort") val commonSort: String? = null,
        @field:SerializedField("isDefault") val isDefault: Int? = null,
        @field:SerializedField("payType") val payType: Int? = null,
        @field:SerializedField("accountName") val accountName: String? = null,
        @field:SerializedField("picUlr") val picUlr: String? = null,
        @field:SerializedField("bankType") val bankType: String? = null,
        @field:SerializedField("context") val context: String? = null,
        @field:SerializedField("commonStatus") val commonStatus: Int? = null,
        @field:SerializedField("id") val id: String? = null,
        @field:SerializedField("payAccount") val payAccount: String? = null,
        @field:SerializedField("isDel") val isDel: Int? = null)
