package com.melbebex.android.jxc.bean.cash.sales

import com.google.gson.annotations.SerializedName as c_2

/**
 * All fields default to null. num is an Int but quantity and the prices are strings, so convert
 * and null-check them before computing totals.
 */
data class ProductSkuModelItem(

    @field:c_2("skuAttribute")
    val skuAttribute: String? = null,

    @field:c_2("productSkuId")
    val productSkuId: Int? = null,

    @field:c_2("num")
    val num: Int? = null,

    @field:c_2("itemPrice")
    val itemPrice: String? = null,

    @field:c_2("refundPrice")
    val refundPrice: String? = null,

    @field:c_2("id")
    val id: Int? = null,

    @field:c_2("articleNumber")
    val articleNumber: String? = null,

    @field:c_2("barcode")
    val barcode: String? = null,

    @field:c_2("printCode")
    val printCode: String? = null,

    @field:c_2("quantity")
    val quantity: String? = null,

    @field:c_2("retailPrice")
    val retailPrice: String? = null
)
