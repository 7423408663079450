/*
 * Gson maps one goods line of a purchase order into this immutable record, binding each JSON key
 * to a property of the same name through @SerializedName. Every property is nullable with a null
 * default, so a key missing from the response leaves that property null.
 */
package com.melbebex.android.jxc.bean.purchase.order

import com.google.gson.annotations.SerializedName

/**
 * Money values are Double and quantities Int. status is an Int while returnStatus is a String, so
 * the two are compared differently. createTime stays an unparsed string.
 */
data class PurchaseOrderGoods(
    @SerializedName("supplierName")
    val supplierName: String? = null,
    @SerializedName("returnStatus")
    val returnStatus: String? = null,
    @SerializedName("goodsTransactionPrice")
    val goodsTransactionPrice: Double? = null,
    @SerializedName("transQty")
    val transQty: Int? = null,
    @SerializedName("orderTransactionMoney")
    val orderTransactionMoney: Double? = null,
    @SerializedName("articleNumber")
    val articleNumber: String? = null,
    @SerializedName("createTime")
    val createTime: String? = null,
    @SerializedName("orderSkuQty")
    val orderSkuQty: Int? = null,
    @SerializedName("imageUrl")
    val imageUrl: String? = null,
    @SerializedName("orderCode")
    val orderCode: String? = null,
    @SerializedName("goodsCode")
    val goodsCode: String? = null,
    @SerializedName("id")
    val id: String? = null,
    @SerializedName("barcode")
    val barcode: String? = null,
    @SerializedName("goodsName")
    val goodsName: String? = null,
    @SerializedName("status")
    val status: Int? = null
)
