/*
 * Carries a member's balance, phone, nickname and fee as strings that Gson maps from JSON.
 */
package com.melbebex.jxcapp.jxc.bean.vip.balance

import com.google.gson.annotations.SerializedName

/**
 * Keys missing from the JSON stay null.
 */
data class VipBalanceInfo(
        @field:SerializedName("balance")
        val balance: String? = null,
        @field:SerializedName("phone")
        val phone: String? = null,
        @field:SerializedName("nickName")
        val nickName: String? = null,
        @field:SerializedName("fee")
        val fee: String? = null
)
