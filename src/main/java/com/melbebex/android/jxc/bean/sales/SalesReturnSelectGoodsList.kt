/*
 * Gson-mapped page of sales-return goods: paging counters plus the records list, with every field
 * null when the JSON omits it.
 */
package com.melbebex.android.jxc.bean.sales

import com.google.gson.annotations.SerializedName

data class SalesReturnSelectGoodsList(
    @SerializedName("current")
    val current: Int? = null,
    @SerializedName("total")
    val total: Int? = null,
    @SerializedName("pages")
    val pages: Int? = null,
    @SerializedName("size")
    val size: Int? = null,
    @SerializedName("records")
    val records: List<SalesReturnSelectGoods>? = null
)
