package com.melbebex.android.jxc.bean.cash.sales

import com.google.gson.annotations.SerializedName as c_2

/**
 * Prices, quantity and preferentialRate are held as strings while num and preferentialType are
 * Ints. Every field defaults to null, so callers must handle absent values.
 */
data class SaleProductSkuModelItem(
    @c_2("skuAttribute")
    val skuAttribute: String? = null,
    @c_2("productSkuId")
    val productSkuId: Int? = null,
    @c_2("num")
    val num: Int? = null,
    @c_2("preferentialPrice")
    val preferentialPrice: String? = null,
    @c_2("retailPrice")
    val retailPrice: String? = null,
    @c_2("realPrice")
    val realPrice: String? = null,
    @c_2("articleNumber")
    val articleNumber: String? = null,
    @c_2("barcode")
    val barcode: String? = null,
    @c_2("id")
    val id: Int? = null,
    @c_2("originalPrice")
    val originalPrice: String? = null,
    @c_2("printCode")
    val printCode: String? = null,
    @c_2("quantity")
    val quantity: String? = null,
    @c_2("preferentialRate")
    val preferentialRate: String? = null,
    @c_2("preferentialType")
    val preferentialType: Int? = null
)
