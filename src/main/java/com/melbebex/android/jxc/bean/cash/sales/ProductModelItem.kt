package com.melbebex.android.jxc.bean.cash.sales

import com.google.gson.annotations.SerializedName as c_2

/**
 * Every field is nullable and defaults to null, so any may be absent. Prices are held as strings,
 * so they must be parsed and null-checked before any arithmetic.
 */
data class ProductModelItem(

    @field:c_2("productId")
    val productId: Int? = null,

    @field:c_2("articleNumber")
    val articleNumber: String? = null,

    @field:c_2("imageUrl")
    val imageUrl: String? = null,

    @field:c_2("saleProductSkuModel")
    val saleProductSkuModel: List<SaleProductSkuModelItem?>? = null,

    @field:c_2("barcode")
    val barcode: String? = null,

    @field:c_2("productName")
    val productName: String? = null,

    @field:c_2("id")
    val id: Int? = null,

    @field:c_2("name")
    val name: String? = null,

    @field:c_2("originalPrice")
    val originalPrice: String? = null,

    @field:c_2("printCode")
    val printCode: String? = null,

    @field:c_2("priceType")
    val priceType: Int? = null,

    @field:c_2("spu")
    val spu: String? = null,

    @field:c_2("retailPrice")
    val retailPrice: String? = null
)
