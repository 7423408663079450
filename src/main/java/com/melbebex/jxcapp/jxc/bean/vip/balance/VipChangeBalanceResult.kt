/*
 * Maps the same four JSON keys as VipBalanceInfo (balance, phone, nickName and fee) into nullable
 * strings.
 */
package com.melbebex.jxcapp.jxc.bean.vip.balance

import com.google.gson.annotations.SerializedName

/**
 * A field stays null whenever its key is missing.
 */
data class VipChangeBalanceResult(
        @field:SerializedName("balance")
        val balance: String? = null,
        @field:SerializedName("phone")
        val phone: String? = null,
        @field:SerializedName("nickName")
        val nickName: String? = null,
        @field:SerializedName("fee")
        val fee: String? = null
)
