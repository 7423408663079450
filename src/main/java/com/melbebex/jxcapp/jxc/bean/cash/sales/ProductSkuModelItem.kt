/*
 * Holds one SKU line as Gson maps it to and from JSON. Each @SerializedName key equals its
 * property name, so renaming a property keeps the JSON key.
 */
package com.melbebex.jxcapp.jxc.bean.cash.sales

import com.google.gson.annotations.SerializedName

/**
 * All fields default to null. The num field is an Int while quantity is a String, and every price
 * is a string, so arithmetic on them needs parsing first.
 */
data class ProductSkuModelItem(
        @SerializedName("skuAttribute")
        val skuAttribute: String? = null,
        @SerializedName("productSkuId")
        val productSkuId: Int? = null,
        @SerializedName("num")
        val num: Int? = null,
        @SerializedName("itemPrice")
        val itemPrice: String? = null,
        @SerializedName("refundPrice")
        val refundPrice: String? = null,
        @SerializedName("id")
        val id: Int? = null,
        @SerializedName("articleNumber")
        val articleNumber: String? = null,
        @SerializedName("barcode")
        val barcode: String? = null,
        @SerializedName("printCode")
        val printCode: String? = null,
        @SerializedName("quantity")
        val quantity: String? = null,
        @SerializedName("retailPrice")
        val retailPrice: String? = null
)
