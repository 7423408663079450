/*
 * Holds one page of WarningGoods records together with the paging numbers sent beside them.
 */
package com.melbebex.android.jxc.bean.stock

import com.google.gson.annotations.SerializedName

/**
 * Every field is nullable, so a response without a records key gives null rather than an empty
 * list.
 */
data class StockWarningInfo(
        @SerializedName("current")
        val current: Int? = null,
        @SerializedName("total")
        val total: Int? = null,
        @SerializedName("pages")
        val pages: Int? = null,
        @SerializedName("size")
        val size: Int? = null,
        @SerializedName("records")
        val records: List<WarningGoods>? = null
)
