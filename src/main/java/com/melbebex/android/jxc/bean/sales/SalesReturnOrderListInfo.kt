package com.melbebex.android.jxc.bean.sales

import com.google.gson.annotations.SerializedName

/**
 * 销售退货数据bean
 */
data class SalesReturnOrderListInfo(
    /**
     * 当前页
     */
    @SerializedName(value = "current")
    val current: Int? = null,
    /**
     * 总数据量
     */
    @SerializedName(value = "total")
    val total: Int? = null,
    /**
     * 总页数
     */
    @SerializedName(value = "pages")
    val pages: Int? = null,
    /**
     *  数据量
     */
    @SerializedName(value = "size")
    val size: Int? = null,
    /**
     * 数据记录 [SalesReturnOrder]
     */
    @SerializedName(value = "records")
    val records: List<SalesReturnOrder>? = null
)
