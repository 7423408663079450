/*
 * Holds one SKU entry of a purchase-return product read from JSON by Gson, mapping each key
 * through SerializedName onto a nullable field that defaults to null, so an absent key leaves its
 * field null.
 */
package com.melbebex.jxcapp.jxc.bean.a

import com.google.gson.annotations.SerializedName

/**
 * The four prices stay strings and are never parsed here, so callers must convert them; num and
 * quantity are separate keys, each read on its own.
 */
data class PurReturnProductSkuModelItem(
        @SerializedName("skuAttribute")
        val skuAttribute: String? = null,
        @SerializedName("productSkuId")
        val productSkuId: Int? = null,
        @SerializedName("num")
        val num: Int? = null,
        @SerializedName("productPrice")
        val productPrice: String? = null,
        @SerializedName("realPrice")
        val realPrice: String? = null,
        @SerializedName("originalPrice")
        val originalPrice: String? = null,
        @SerializedName("articleNumber")
        val articleNumber: String? = null,
        @SerializedName("barcode")
        val barcode: String? = null,
        @SerializedName("quantity")
        val quantity: Int? = null,
        @SerializedName("retailPrice")
        val retailPrice: String? = null
)
