package com.melbebex.android.jxc.bean.purchase.select

import com.google.gson.annotations.SerializedName

/**
 * costPrice and selectNum are mutable and count in data-class equals and hashCode, so changing
 * them alters equality; selectNum has no SerializedName and starts at 0.
 */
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
