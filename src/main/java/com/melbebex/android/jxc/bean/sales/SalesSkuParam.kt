package com.melbebex.android.jxc.bean.sales

import com.google.gson.annotations.SerializedName

/**
 * Sales SKU
 */
data class SalesSkuParam(
    @SerializedName("goodsSpuCode")
    val goodsSpuCode: String? = null,
    @SerializedName("goodsSkuCode")
    val goodsSkuCode: String? = null,
    @SerializedName("goodsCostPrice")
    val goodsCostPrice: Double? = null,
    @SerializedName("goodsRetailPrice")
    val goodsRetailPrice: Double? = null,
    @SerializedName("goodsTransactionPrice")
    val goodsTransactionPrice: Double? = null,
    @SerializedName("goodsDiscount")
    val goodsDiscount: Double? = null,
    @SerializedName("goodsDiscountMoney")
    val goodsDiscountMoney: Double? = null,
    @SerializedName("goodsPreferentialType")
    val goodsPreferentialType: Int? = null,
    @SerializedName("transQty")
    val transQty: Int? = null
)
