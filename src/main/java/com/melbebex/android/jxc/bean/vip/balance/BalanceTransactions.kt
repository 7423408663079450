/*
 * Holds one page of a balance transaction listing read from JSON by Gson, with paging counters and
 * that page's records.
 */
package com.melbebex.android.jxc.bean.vip.balance

import com.google.gson.annotations.SerializedName

/**
 * Every field is nullable and defaults to null, so a missing JSON key leaves it null instead of
 * failing.
 */
data class BalanceTransactions(
    @SerializedName("current")
    val current:Int?=null,
    @SerializedName("total")
    val total:Int?=null,
    @SerializedName("pages")
    val pages:Int?=null,
    @SerializedName("size")
    val size:Int?=null,
    @SerializedName("records")
    val records:MutableList<BalanceItem>?=null
)
