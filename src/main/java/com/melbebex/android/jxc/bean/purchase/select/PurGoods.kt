package com.melbebex.android.jxc.bean.purchase.select

import com.google.gson.annotations.SerializedName

//商品的集合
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
