package com.melbebex.jxcapp.jxc.bean.cashregister

import com.google.gson.annotations.SerializedName

/**
 * 标准商品信息
 */

data class CashRegisterSelectGoodsList(

    @field:SerializedName("current")
    val current: Int? = null,

    @field:SerializedName("total")
    val total: Int? = null,

    @field:SerializedName("pages")
    val pages: Int? = null,

    @field:SerializedName("size")
    val size: Int? = null,

    @field:SerializedName("records")
    val records: List<CashRegisterSelectGoods>? = null
)
