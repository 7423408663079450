/*
 * Holds one product as Gson maps it to and from JSON. Each @SerializedName pins the JSON key to
 * the same text as its property name, so renaming a Kotlin property leaves the JSON key unchanged.
 */
package com.melbebex.jxcapp.jxc.bean.cash.sales

import com.google.gson.annotations.SerializedName

/**
 * Every field is nullable and defaults to null, so a key missing from the JSON reads as null.
 * Prices are kept as strings, and the SKU list can be null rather than empty.
 */
data class ProductModelItem(
        @SerializedName("productId")
        val productId: Int? = null,
        @SerializedName("articleNumber")
        val articleNumber: String? = null,
        @SerializedName("imageUrl")
        val imageUrl: String? = null,
        @SerializedName("saleProductSkuModel")
        val saleProductSkuModel: List<SaleProductSkuModelItem>? = null,
        @SerializedName("barcode")
        val barcode: String? = null,
        @SerializedName("productName")
        val productName: String? = null,
        @SerializedName("id")
        val id: Int? = null,
        @SerializedName("name")
        val name: String? = null,
        @SerializedName("originalPrice")
        val originalPrice: String? = null,
        @SerializedName("printCode")
        val printCode: String? = null,
        @SerializedName("priceType")
        val priceType: Int? = null,
        @SerializedName("spu")
        val spu: String? = null,
        @SerializedName("retailPrice")
        val retailPrice: String? = null
)
