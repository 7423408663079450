/*
 * Holds one page of a paged JSON result: the page counters and that page's list of BalanceItem
 * records, each nullable if missing.
 */
package com.melbebex.jxcapp.jxc.bean.vip.balance

import com.google.gson.annotations.SerializedName

data class BalanceTransactions(
    @SerializedName("current")
    val current: Int? = null,
    @SerializedName("total")
    val total: Int? = null,
    @SerializedName("pages")
    val pages: Int? = null,
    @SerializedName("size")
    val size: Int? = null,
    @SerializedName("records")
    val records: List<BalanceItem>? = null
)
