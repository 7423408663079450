package com.melbebex.android.jxc.bean.cash.sales

import com.google.gson.annotations.SerializedName as c_2

/**
 * Every field is nullable and defaults to null, so any may be absent. Prices are strings, and
 * productSkuModel may contain null entries.
 */
data class ReturnProductModelItem(
    @c_2("productId")
    val productId: Int? = null,
    @c_2("articleNumber")
    val articleNumber: String? = null,
    @c_2("imageUrl")
    val imageUrl: String? = null,
    @c_2("productSkuModel")
    val productSkuModel: List<ProductSkuModelItem?>? = null,
    @c_2("barcode")
    val barcode: String? = null,
    @c_2("productName")
    val productName: String? = null,
    @c_2("id")
    val id: String? = null,
    @c_2("name")
    val name: String? = null,
    @c_2("originalPrice")
    val originalPrice: String? = null,
    @c_2("printCode")
    val printCode: String? = null,
    @c_2("spu")
    val spu: String? = null,
    @c_2("retailPrice")
    val retailPrice: String? = null
)
