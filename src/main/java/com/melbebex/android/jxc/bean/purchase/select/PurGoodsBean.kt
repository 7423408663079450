package com.melbebex.android.jxc.bean.purchase.select

import com.google.gson.annotations.SerializedName as c_2

/**
 * costPrice and selectNum are mutable and count in data-class equals and hashCode, so changing
 * them alters equality; selectNum has no c_2 name and starts at 0.
 */
data class PurGoodsBean(
    @c_2("goodscatCode")
    val goodscatCode: String? = null,
    @c_2("goodsSkus")
    val goodsSkus: Any? = null,
    @c_2("goodsSkuPurstorageDetailVO")
    val goodsSkuPurstorageDetailVO: List<Any>? = null,
    @c_2("imageurl")
    val imageurl: String? = null,
    @c_2("costPrice")
    var costPrice: Double? = null,
    @c_2("articlenumber")
    val articlenumber: String? = null,
    @c_2("changeSkuCount")
    val changeSkuCount: Int? = null,
    @c_2("categoryCode")
    val categoryCode: String? = null,
    @c_2("goodsCode")
    val goodsCode: String? = null,
    @c_2("id")
    val id: String? = null,
    @c_2("barcode")
    val barcode: String? = null,
    @c_2("goodsName")
    val goodsName: String? = null,
    var selectNum: Int = 0
)
