/*
 * One page of GoodsBean records parsed by Gson, with the paging values current, total, pages and
 * size; every field may be null.
 */
package com.melbebex.jxcapp.jxc.bean.home.goods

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
