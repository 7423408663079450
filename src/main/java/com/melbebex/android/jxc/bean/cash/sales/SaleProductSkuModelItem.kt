/*
 * A Gson-mapped record for one SKU line of a sale, carrying its quantities, prices and discount
 * details from JSON. All fields are nullable, so any missing key yields null.
 */
package com.melbebex.android.jxc.bean.cash.sales

import com.google.gson.annotations.SerializedName

/**
 * Prices and preferentialRate are strings, so callers must parse them before doing arithmetic. The
 * count appears twice, as the Int num and as the String quantity, and preferentialType is an Int
 * code.
 */
data class SaleProductSkuModelItem(
    @SerializedName("skuAttribute")
    val skuAttribute: String? = null,
    @SerializedName("productSkuId")
    val productSkuId: Int? = null,
    @SerializedName("num")
    val num: Int? = null,
    @SerializedName("preferentialPrice")
    val preferentialPrice: String? = null,
    @SerializedName("retailPrice")
    val retailPrice: String? = null,
    @SerializedName("realPrice")
    val realPrice: String? = null,
    @SerializedName("articleNumber")
    val articleNumber: String? = null,
    @SerializedName("barcode")
    val barcode: String? = null,
    @SerializedName("id")
    val id: Int? = null,
    @SerializedName("originalPrice")
    val originalPrice: String? = null,
    @SerializedName("printCode")
    val printCode: String? = null,
    @SerializedName("quantity")
    val quantity: String? = null,
    @SerializedName("preferentialRate")
    val preferentialRate: String? = null,
    @SerializedName("preferentialType")
    val preferentialType: Int? = null
)
