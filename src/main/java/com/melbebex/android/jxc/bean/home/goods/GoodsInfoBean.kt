/*
 * Holds one page of goods results from Gson, with paging counters and the records list, each null
 * when absent.
 */
package com.melbebex.android.jxc.bean.home.goods

import com.google.gson.annotations.SerializedName

data class GoodsInfoBean(
    @SerializedName("current")
    val current: Int? = null,
    @SerializedName("total")
    val total: Int? = null,
    @SerializedName("pages")
    val pages: Int? = null,
    @SerializedName("size")
    val size: Int? = null,
    @SerializedName("records")
    val records: List<GoodsBean>? = null
)
