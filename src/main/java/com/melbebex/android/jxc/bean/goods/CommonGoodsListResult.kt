package com.melbebex.android.jxc.bean.goods

import com.google.gson.annotations.SerializedName

/**
 * 商品列表
 */

data class CommonGoodsListResult(
    @SerializedName("current")
    val current: Int? = null,
    @SerializedName("total")
    val total: Int? = null,
    @SerializedName("pages")
    val pages: Int? = null,
    @SerializedName("size")
    val size: Int? = null,
    @SerializedName("records")
    val records: List<CommonGoodsBean>? = null
)
