/*
 * Holds one page of WarningGoods records with its paging fields; every field is nullable, so
 * missing JSON keys stay null.
 */
package com.melbebex.jxcapp.jxc.bean.stock

import e.g.b.q.SerializedName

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
