/*
 * Carries one month's recharge, withdraw and consumption totals as parsed from JSON.
 */
package com.melbebex.android.jxc.bean.vip.balance

import com.google.gson.annotations.SerializedName

/**
 * Amounts stay strings, so callers must parse them before doing arithmetic, and any of them may be
 * null.
 */
data class MonthlyStatisticsItem(
    @SerializedName("monthDate")
    val monthDate:String?=null,
    @SerializedName("rechargeAmount")
    val rechargeAmount:String?=null,
    @SerializedName("withdrawAmount")
    val withdrawAmount:String?=null,
    @SerializedName("consumptionAmount")
    val consumptionAmount:String?=null
)
