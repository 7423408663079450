/*
 * Holds one SKU line of a pending sales order as Gson reads it from JSON, with each property bound
 * to the same-named key.
 */
package com.melbebex.jxcapp.jxc.bean.sales

import com.google.gson.annotations.SerializedName

/**
 * Since every parameter defaults to null, Kotlin emits a no-argument constructor, so any key
 * missing from the JSON stays null and callers must null-check quantities and prices.
 */
data class PendingOrderGoodsSku(
    @SerializedName("articleNumber") val articleNumber: String? = null,
    @SerializedName("propString") val propString: String? = null,

    @SerializedName("transQty") val transQty: Int? = null,
    @SerializedName("goodsPreferentialType") val goodsPreferentialType: Int? = null,
    @SerializedName("propIds") val propIds: String? = null,
    @SerializedName("stockQty") val stockQty: Int? = null,
    @SerializedName("goodsCostPrice") val goodsCostPrice: Double? = null,
    @SerializedName("goodsDiscount") val goodsDiscount: Double? = null,
    @SerializedName("barcode") val barcode: String? = null,
    @SerializedName("goodsSpuCode") val goodsSpuCode: String? = null,
    @SerializedName("goodsSkuCode") val goodsSkuCode: String? = null,
    @SerializedName("goodsTransactionPrice") val goodsTransactionPrice: Double? = null
)
