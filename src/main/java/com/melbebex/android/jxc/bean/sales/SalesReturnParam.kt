/*
 * Holds one sales-return item's product codes, quantity and prices, which Gson maps to JSON keys
 * of the same names.
 */
package com.melbebex.android.jxc.bean.sales

import com.google.gson.annotations.SerializedName

/**
 * Every field defaults to null, so callers may set any subset.
 */
data class SalesReturnParam(
    @SerializedName("goodsSpuCode")
    val goodsSpuCode: String? = null,
    @SerializedName("goodsSkuCode")
    val goodsSkuCode: String? = null,
    @SerializedName("transQty")
    val transQty: Int? = null,
    @SerializedName("goodsCostPrice")
    val goodsCostPrice: Double? = null,
    @SerializedName("goodsTransactionPrice")
    val goodsTransactionPrice: Double? = null
)
