/*
 * Describes one goods item from a purchase goods page, read by Gson through the SerializedName
 * keys; only costPrice and selectNum are var, so only they can change after parsing.
 */
package com.melbebex.jxcapp.jxc.bean.purchase.select

import com.google.gson.annotations.SerializedName

data class PurGoodsBean(
    @SerializedName("goodscatCode")
    val goodscatCode: String? = null,
    @SerializedName("goodsSkus")
    val goodsSkus: Any? = null,
    @SerializedName("goodsSkuPurstorageDetailVO")
    val goodsSkuPurstorageDetailVO: List<Any>? = null,
    @SerializedName("imageurl")
    val imageurl: String? = null,
    @SerializedName("costPrice")
    var costPrice: Double? = null,
    @SerializedName("articlenumber")
    val articlenumber: String? = null,
    @SerializedName("changeSkuCount")
    val changeSkuCount: Int? = null,
    @SerializedName("categoryCode")
    val categoryCode: String? = null,
    @SerializedName("goodsCode")
    val goodsCode: String? = null,
    @SerializedName("id")
    val id: String? = null,
    @SerializedName("barcode")
    val barcode: String? = null,
    @SerializedName("goodsName")
    val goodsName: String? = null,
    var selectNum: Int = 0
)
