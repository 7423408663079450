/*
 * Holds one SKU line of a product as Gson maps it from JSON, each key bound to its backing field.
 * Every property is nullable with a null default.
 */
package com.melbebex.android.jxc.bean.cash.sales

import com.google.gson.annotations.SerializedName

/**
 * Counts arrive both as the Int num and as the String quantity, and all prices are strings.
 * Callers must convert these eleven fields before comparing or summing them.
 */
data class ProductSkuModelItem(

    @field:SerializedName("skuAttribute")
    val skuAttribute: String? = null,

    @field:SerializedName("productSkuId")
    val productSkuId: Int? = null,

    @field:SerializedName("num")
    val num: Int? = null,

    @field:SerializedName("itemPrice")
    val itemPrice: String? = null,

    @field:SerializedName("refundPrice")
    val refundPrice: String? = null,

    @field:SerializedName("id")
    val id: Int? = null,

    @field:SerializedName("articleNumber")
    val articleNumber: String? = null,

    @field:SerializedName("barcode")
    val barcode: String? = null,

    @field:SerializedName("printCode")
    val printCode: String? = null,

    @field:SerializedName("quantity")
    val quantity: String? = null,

    @field:SerializedName("retailPrice")
    val retailPrice: String? = null
)
