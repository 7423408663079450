/*
 * Holds one page of goods results read from JSON by Gson: page counters plus a records list of
 * PurGoodsBean, with each field left null when its key is absent.
 */
package com.melbebex.jxcapp.jxc.bean.purchase.select

import com.google.gson.annotations.SerializedName

data class PurGoods(
    @SerializedName("current")
    val current: Int? = null,
    @SerializedName("total")
    val total: Int? = null,
    @SerializedName("pages")
    val pages: Int? = null,
    @SerializedName("size")
    val size: Int? = null,
    @SerializedName("records")
    val records: List<PurGoodsBean>? = null
)
