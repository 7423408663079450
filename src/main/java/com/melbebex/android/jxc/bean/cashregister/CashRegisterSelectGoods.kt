/*
 * Holds one goods entry for the cash register's goods selection, filled by Gson from the JSON keys
 * named in each SerializedName annotation. Every field has a default, so Kotlin also gives the
 * class a no-argument constructor. Only retailPrice and customSelectNum are var, so they alone can
 * change after parsing.
 */
package com.melbebex.android.jxc.bean.cashregister

import com.google.gson.annotations.SerializedName

/**
 * customSelectNum is the one field with no explicit JSON key, and it defaults to 0 rather than
 * null.
 */
data class CashRegisterSelectGoods(
        @SerializedName("goodscatCode") val goodscatCode: String? = null,
        @SerializedName("goodsSkuOrderDetailVO") val goodsSkuOrderDetailVO: List<Any>? = null,
        @SerializedName("costPrice") val costPrice: Double? = null,
        @SerializedName("changeSkuCount") val changeSkuCount: Int? = null,
        @SerializedName("categoryCode") val categoryCode: String? = null,
        @SerializedName("goodsSkus") val goodsSkus: Any? = null,
        @SerializedName("skuOrderSaleprice") val skuOrderSaleprice: Any? = null,
        @SerializedName("imageurl") val imageurl: String? = null,
        @SerializedName("articlenumber") val articlenumber: String? = null,
        @SerializedName("goodsCode") val goodsCode: String? = null,
        @SerializedName("id") val id: String? = null,
        @SerializedName("barcode") val barcode: String? = null,
        @SerializedName("goodsName") val goodsName: String? = null,
        @SerializedName("retailPrice") var retailPrice: Double? = null,
        var customSelectNum: Int = 0//自定义选择数量
)
