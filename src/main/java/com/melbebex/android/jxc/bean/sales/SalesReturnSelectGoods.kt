/*
 * Holds one goods record, parsed by Gson, that can be picked for a sales return. Every mapped
 * field is nullable and defaults to null, so a record built in code can leave out any field. The
 * two prices can be changed after parsing. The return quantity has no JSON key mapping and starts
 * at 0.
 */
package com.melbebex.android.jxc.bean.sales

import com.google.gson.annotations.SerializedName

/**
 * Data class, so equality and copy() cover every constructor property, including the mutable
 * prices and return quantity.
 */
data class SalesReturnSelectGoods(
    @SerializedName("goodscatCode")
    val goodscatCode: String? = null,
    @SerializedName("goodsSkuPurstorageDetailVO")
    val goodsSkuPurstorageDetailVO: List<Any?>? = null,
    @SerializedName("costPrice")
    val costPrice: Double? = null,
    @SerializedName("changeSkuCount")
    val changeSkuCount: Int? = null,
    @SerializedName("categoryCode")
    val categoryCode: String? = null,
    @SerializedName("goodsSkus")
    val goodsSkus: String? = null,
    @SerializedName("skuOrderSaleprice")
    var skuOrderSaleprice: Double? = null,
    @SerializedName("imageurl")
    val imageurl: String? = null,
    @SerializedName("articlenumber")
    val articlenumber: String? = null,
    @SerializedName("goodsCode")
    val goodsCode: String? = null,
    @SerializedName("id")
    val id: String? = null,
    @SerializedName("barcode")
    val barcode: String? = null,
    @SerializedName("goodsName")
    val goodsName: String? = null,
    @SerializedName("retailPrice")
    var retailPrice: Double? = null,
    //自定返回数量
    var customReturnNum: Int = 0

)
