/*
 * Combines a paged transaction list with a list of monthly totals into one Gson-parsed response
 * body.
 */
package com.melbebex.android.jxc.bean.vip.balance

import com.google.gson.annotations.SerializedName

data class VipBalanceContactInfo(
    @SerializedName("memberBalanceTransactions")
    val memberBalanceTransactions: BalanceTransactions?=null,
    @SerializedName("monthlyStatistics")
    val monthlyStatistics:MutableList<MonthlyStatisticsItem>?=null
)
