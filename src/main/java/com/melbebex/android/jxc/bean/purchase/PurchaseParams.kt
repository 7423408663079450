package com.melbebex.android.jxc.bean.purchase

import com.google.gson.annotations.SerializedName as c_2

/**
 * 经销商进货
 * 进货传参
 */

data class PurchaseParams(

        @field:c_2("goodsSpuCode")
        val goodsSpuCode: String? = null,
        @field:c_2("goodsSkuCode")
        val goodsSkuCode: String? = null,
        @field:c_2("transQty")
        val transQty: Int? = null,
        @field:c_2("goodsCostPrice")
        val goodsCostPrice: Double? = null,
        @field:c_2("goodsTransactionPrice")
        val goodsTransactionPrice: Double? = null
)
