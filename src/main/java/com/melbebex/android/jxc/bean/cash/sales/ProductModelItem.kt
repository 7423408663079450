/*
 * Holds one product record as Gson maps it from JSON, with each @field:SerializedName binding a
 * key to the backing field that Gson fills. Every property is nullable and defaults to null, so a
 * missing key leaves null.
 */
package com.melbebex.android.jxc.bean.cash.sales

import com.google.gson.annotations.SerializedName

/**
 * All thirteen parameters have defaults, so Kotlin generates a no-argument constructor. Prices are
 * strings and must be parsed before arithmetic. The SKU list and each of its elements may be null,
 * so check both.
 */
data class ProductModelItem(

    @field:SerializedName("productId")
    val productId: Int? = null,

    @field:SerializedName("articleNumber")
    val articleNumber: String? = null,

    @field:SerializedName("imageUrl")
    val imageUrl: String? = null,

    @field:SerializedName("saleProductSkuModel")
    val saleProductSkuModel: List<SaleProductSkuModelItem?>? = null,

    @field:SerializedName("barcode")
    val barcode: String? = null,

    @field:SerializedName("productName")
    val productName: String? = null,

    @field:SerializedName("id")
    val id: Int? = null,

    @field:SerializedName("name")
    val name: String? = null,

    @field:SerializedName("originalPrice")
    val originalPrice: String? = null,

    @field:SerializedName("printCode")
    val printCode: String? = null,

    @field:SerializedName("priceType")
    val priceType: Int? = null,

    @field:SerializedName("spu")
    val spu: String? = null,

    @field:SerializedName("retailPrice")
    val retailPrice: String? = null
)
