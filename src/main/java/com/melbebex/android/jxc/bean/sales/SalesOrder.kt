/*
 * Maps one sales order record from JSON with Gson, binding each property by SerializedName to the
 * key of the same name. Every property is nullable with a null default, so Kotlin also generates a
 * no-argument constructor, and a key missing from the JSON leaves its property null.
 */
package com.melbebex.android.jxc.bean.sales

import com.google.gson.annotations.SerializedName

/**
 * Money values are Double and counts are Int. Here status arrives as a number, while returnStatus
 * arrives as text.
 */
data class SalesOrder(
        //商品成交货价
        @SerializedName("goodsTransactionPrice") val goodsTransactionPrice: Double? = null,
        @SerializedName("returnStatus") val returnStatus: String? = null,
        //订单成交金额
        @SerializedName("orderTransactionMoney")  val orderTransactionMoney: Double? = null,
        //订单吊牌金额
        @SerializedName("orderRetailMoney") val orderRetailMoney: Double? = null,
        @SerializedName("articleNumber") val articleNumber: String? = null,
        //订单时间
        @SerializedName("createTime") val createTime: String? = null,
        @SerializedName("orderSkuQty") val orderSkuQty: Int? = null,
        //交易数量
        @SerializedName("transQty") val transQty: Int? = null,
        @SerializedName("imageUrl") val imageUrl: String? = null,
        @SerializedName("nickName") val nickName: String? = null,
        @SerializedName("memberId") val memberId: String? = null,
        //订单号
        @SerializedName("orderCode") val orderCode: String? = null,
        @SerializedName("goodsCode") val goodsCode: String? = null,
        @SerializedName("id") val id: String? = null,
        @SerializedName("barcode") val barcode: String? = null,
        @SerializedName("goodsName") val goodsName: String? = null,
        @SerializedName("status") val status: Int? = null
)
