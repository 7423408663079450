/*
 * Holds one month's recharge, withdraw and consumption amounts, which Gson fills from the JSON
 * keys named in each annotation.
 */
package com.melbebex.jxcapp.jxc.bean.vip.balance

import com.google.gson.annotations.SerializedName

/**
 * Amounts arrive as strings, so any sum must parse them first.
 */
data class MonthlyStatisticsItem(
        @field:SerializedName("monthDate")
        val monthDate: String? = null,
        @field:SerializedName("rechargeAmount")
        val rechargeAmount: String? = null,
        @field:SerializedName("withdrawAmount")
        val withdrawAmount: String? = null,
        @field:SerializedName("consumptionAmount")
        val consumptionAmount: String? = null
)
