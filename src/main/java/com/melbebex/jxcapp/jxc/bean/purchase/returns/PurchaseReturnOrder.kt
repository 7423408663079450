/*
 * Holds one purchase return order entry as Gson reads it from JSON, with each property bound to
 * its key through SerializedName. Every property is nullable and defaults to null, so a key absent
 * from the payload leaves that property null.
 */
package com.melbebex.jxcapp.jxc.bean.purchase.returns

import com.google.gson.annotations.SerializedName

/**
 * The supplierId property is filled from the JSON key supplierCode, so its Kotlin name and its
 * wire name differ.
 */
data class PurchaseReturnOrder(
    @SerializedName("supplierName")
    val supplierName:String?=null,
    @SerializedName("supplierCode")
    val supplierId:String?=null,
    @SerializedName("goodsTransactionPrice")
    val goodsTransactionPrice:Double?=null,
    @SerializedName("orderTransactionMoney")
    val orderTransactionMoney:Double?=null,
    @SerializedName("articleNumber")
    val articleNumber:String?=null,
    @SerializedName("createTime")
    val createTime:String?=null,
    @SerializedName("orderSkuQty")
    val orderSkuQty:Int?=null,
    @SerializedName("transQty")
    val transQty:Int?=null,
    @SerializedName("imageUrl")
    val imageUrl:String?=null,
    @SerializedName("orderCode")
    val orderCode:String?=null,
    @SerializedName("goodsCode")
    val goodsCode:String?=null,
    @SerializedName("id")
    val id:String?=null,
    @SerializedName("barcode")
    val barcode:String?=null,
    @SerializedName("goodsName")
    val goodsName:String?=null,
    @SerializedName("status")
    val status:Int?=null
)
