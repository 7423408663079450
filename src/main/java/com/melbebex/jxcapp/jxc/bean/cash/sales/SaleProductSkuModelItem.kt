/*
 * Holds one SKU line that Gson fills from JSON, with each property bound by @SerializedName to the
 * key of the same spelling and null when the key is absent.
 */
package com.melbebex.jxcapp.jxc.bean.cash.sales

import com.google.gson.annotations.SerializedName

/**
 * Ids, num and preferentialType come as Int, while prices, rates and quantity are kept as strings,
 * so num and quantity are read from separate keys and arithmetic needs parsing first.
 */
data class SaleProductSkuModelItem(

    @field:SerializedName("skuAttribute")
    val skuAttribute: String? = null,

    @field:SerializedName("productSkuId")
    val productSkuId: Int? = null,

    @field:SerializedName("num")
    val num: Int? = null,

    @field:SerializedName("preferentialPrice")
    val preferentialPrice: String? = null,

    @field:SerializedName("retailPrice")
    val retailPrice: String? = null,

    @field:SerializedName("realPrice")
    val realPrice: String? = null,

    @field:SerializedName("articleNumber")
    val articleNumber: String? = null,

    @field:SerializedName("barcode")
    val barcode: String? = null,

    @field:SerializedName("id")
    val id: Int? = null,

    @field:SerializedName("originalPrice")
    val originalPrice: String? = null,

    @field:SerializedName("printCode")
    val printCode: String? = null,

    @field:SerializedName("quantity")
    val quantity: String? = null,

    @field:SerializedName("preferentialRate")
    val preferentialRate: String? = null,

    @field:SerializedName("preferentialType")
    val preferentialType: Int? = null
)
