package com.melbebex.android.jxc.bean.purchase.select

import com.google.gson.annotations.SerializedName as c_2

//商品的集合
data class PurGoods(
    @c_2("current")
    val current: Int? = null,
    @c_2("total")
    val total: Int? = null,
    @c_2("pages")
    val pages: Int? = null,
    @c_2("size")
    val size: Int? = null,
    @c_2("records")
    val records: List<PurGoodsBean>? = null
)
