/*
 * Holds one product record that Gson fills from JSON, with each property bound by @SerializedName
 * to the key of the same spelling. Every property is nullable and defaults to null, so keys
 * missing from the payload leave null rather than failing parsing.
 */
package com.melbebex.jxcapp.jxc.bean.cash.sales

import com.google.gson.annotations.SerializedName

/**
 * Prices stay strings as sent, so callers must parse them, and productSkuModel nests a list of
 * ProductSkuModelItem.
 */
data class ReturnProductModelItem(

    @field:SerializedName("productId")
    val productId: Int? = null,

    @field:SerializedName("articleNumber")
    val articleNumber: String? = null,

    @field:SerializedName("imageUrl")
    val imageUrl: String? = null,

    @field:SerializedName("productSkuModel")
    val productSkuModel: List<ProductSkuModelItem>? = null,

    @field:SerializedName("barcode")
    val barcode: String? = null,

    @field:SerializedName("productName")
    val productName: String? = null,

    @field:SerializedName("id")
    val id: String? = null,

    @field:SerializedName("name")
    val name: String? = null,

    @field:SerializedName("originalPrice")
    val originalPrice: String? = null,

    @field:SerializedName("printCode")
    val printCode: String? = null,

    @field:SerializedName("spu")
    val spu: String? = null,

    @field:SerializedName("retailPrice")
    val retailPrice: String? = null
)
