/*
 * Pairs the member's balance transactions with a list of per-month totals, both filled by Gson
 * from JSON.
 */
package com.melbebex.jxcapp.jxc.bean.vip.balance

import com.google.gson.annotations.SerializedName

/**
 * Either part is null when its key is absent.
 */
data class VipBalanceContactInfo(
        @field:SerializedName("memberBalanceTransactions")
        val memberBalanceTransactions: BalanceTransactions? = null,
        @field:SerializedName("monthlyStatistics")
        val monthlyStatistics: List<MonthlyStatisticsItem>? = null
)
