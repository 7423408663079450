/*
 * Pairs SPU and SKU codes with a quantity and two prices for Gson to write under the annotated
 * names. Every field defaults to null, so callers must set each value they need.
 */
package com.melbebex.android.jxc.bean.purchase.returns

import com.google.gson.annotations.SerializedName

data class ReturnParam(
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
