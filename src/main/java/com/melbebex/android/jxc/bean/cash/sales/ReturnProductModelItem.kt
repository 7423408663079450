/*
 * A Gson-mapped record for one returnable product as it arrives in JSON. Every field is nullable
 * and defaults to null, so any key missing from the payload leaves its field null.
 */
package com.melbebex.android.jxc.bean.cash.sales

import com.google.gson.annotations.SerializedName

/**
 * Prices are kept as strings rather than numbers. SKU variants nest as a nullable list of
 * ProductSkuModelItem, and entries in that list may themselves be null. Here id is a String while
 * productId is an Int.
 */
data class ReturnProductModelItem(
    @SerializedName("productId")
    val productId: Int? = null,
    @SerializedName("articleNumber")
    val articleNumber: String? = null,
    @SerializedName("imageUrl")
    val imageUrl: String? = null,
    @SerializedName("productSkuModel")
    val productSkuModel: List<ProductSkuModelItem?>? = null,
    @SerializedName("barcode")
    val barcode: String? = null,
    @SerializedName("productName")
    val productName: String? = null,
    @SerializedName("id")
    val id: String? = null,
    @SerializedName("name")
    val name: String? = null,
    @SerializedName("originalPrice")
    val originalPrice: String? = null,
    @SerializedName("printCode")
    val printCode: String? = null,
    @SerializedName("spu")
    val spu: String? = null,
    @SerializedName("retailPrice")
    val retailPrice: String? = null
)
