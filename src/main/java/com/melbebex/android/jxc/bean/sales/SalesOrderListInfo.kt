package com.melbebex.android.jxc.bean.sales

import com.google.gson.annotations.SerializedName

/**
 * One page of sales orders (the page shape of SalesReturnOrderListInfo): current page, total rows,
 * page count, page size and the orders.
 */
data class SalesOrderListInfo(
    @SerializedName(value = "current")
    val current: Int? = null,
    @SerializedName(value = "total")
    val total: Int? = null,
    @SerializedName(value = "pages")
    val pages: Int? = null,
    @SerializedName(value = "size")
    val size: Int? = null,
    @SerializedName(value = "records")
    val records: List<SalesOrder>? = null
)
