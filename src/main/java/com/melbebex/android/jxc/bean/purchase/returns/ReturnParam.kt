package com.melbebex.android.jxc.bean.purchase.returns

import com.google.gson.annotations.SerializedName as JsonName

/**
 * Every field defaults to null, so an instance can be built with only some fields set.
 */
data class ReturnParam(
    @JsonName("goodsSpuCode")
    val goodsSpuCode: String? = null,
    @JsonName("goodsSkuCode")
    val goodsSkuCode: String? = null,
    @JsonName("transQty")
    val transQty: Int? = null,
    @JsonName("goodsCostPrice")
    val goodsCostPrice: Double? = null,
    @JsonName("goodsTransactionPrice")
    val goodsTransactionPrice: Double? = null
)
