/*
 * Holds a member's balance, phone, nick name and fee as nullable strings mapped from same-named
 * JSON keys.
 */
package com.melbebex.android.jxc.bean.vip.balance

import com.google.gson.annotations.SerializedName

data class VipBalanceInfo(
    @SerializedName("balance")
    val balance:String?=null,
    @SerializedName("phone")
    val phone:String?=null,
    @SerializedName("nickName")
    val nickName:String?=null,
    @SerializedName("fee")
    val fee:String?=null
)
