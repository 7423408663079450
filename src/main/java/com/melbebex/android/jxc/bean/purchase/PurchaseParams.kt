package com.melbebex.android.jxc.bean.purchase

import com.google.gson.annotations.SerializedName

/**
 * 经销商进货
 * 进货传参
 */

data class PurchaseParams(

        @field:SerializedName("goodsSpuCode")
        val goodsSpuCode: String? = null,
        @field:SerializedName("goodsSkuCode")
        val goodsSkuCode: String? = null,
        @field:SerializedName("transQty")
        val transQty: Int? = null,
        @field:SerializedName("goodsCostPrice")
        val goodsCostPrice: Double? = null,
        @field:SerializedName("goodsTransactionPrice")
        val goodsTransactionPrice: Double? = null
)
