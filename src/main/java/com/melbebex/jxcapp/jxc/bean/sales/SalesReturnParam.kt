/*
 * Carries one goods line of a sales return, with nullable quantity and prices that Gson maps to
 * the JSON keys named in each annotation.
 */
package com.melbebex.jxcapp.jxc.bean.sales

import com.google.gson.annotations.SerializedName

/**
 * Every field defaults to null, so callers can fill in any subset by named arguments.
 */
data class SalesReturnParam(
    @SerializedName("goodsSpuCode")
    val goodsSpuCode: String? = null,
    @SerializedName("goodsSkuCode")
    val goodsSkuCode: String? = null,
    //交易数量
    @SerializedName("transQty")
    val transQty: Int? = null,
    //商品成本价
    @SerializedName("goodsCostPrice")
    val goodsCostPrice: Double? = null,
    //交易价格
    @SerializedName("goodsTransactionPrice")
    val goodsTransactionPrice: Double? = null
)
