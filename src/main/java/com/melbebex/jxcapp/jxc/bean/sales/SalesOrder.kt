/*
 * Models one sales order line parsed from JSON by Gson, combining order-level totals and
 * quantities with goods details such as code, barcode and image.
 */
package com.melbebex.jxcapp.jxc.bean.sales

import com.google.gson.annotations.SerializedName

/**
 * Every property is nullable with a null default, so a key missing from the JSON leaves its field
 * null and callers must null-check. Each SerializedName pins the JSON key, so renaming a property
 * keeps its mapping.
 */
data class SalesOrder(
        @SerializedName("goodsTransactionPrice") val goodsTransactionPrice: Double? = null,
        @SerializedName("returnStatus") val returnStatus: String? = null,
        @SerializedName("orderTransactionMoney") val orderTransactionMoney: Double? = null,
        @SerializedName("orderRetailMoney") val orderRetailMoney: Double? = null,
        @SerializedName("articleNumber") val articleNumber: String? = null,
        @SerializedName("createTime") val createTime: String? = null,
        @SerializedName("orderSkuQty") val orderSkuQty: Int? = null,
        @SerializedName("transQty") val transQty: Int? = null,
        @SerializedName("imageUrl") val imageUrl: String? = null,
        @SerializedName("nickName") val nickName: String? = null,
        @SerializedName("memberId") val memberId: String? = null,
        @SerializedName("orderCode") val orderCode: String? = null,
        @SerializedName("goodsCode") val goodsCode: String? = null,
        @SerializedName("id") val id: String? = null,
        @SerializedName("barcode") val barcode: String? = null,
        @SerializedName("goodsName") val goodsName: String? = null,
        @SerializedName("status") val status: Int? = null
)
