package com.melbebex.jxcapp.jxc.bean.goods

import com.melbebex.jxcapp.jxc.bean.home.goods.GoodsSkuBean
import com.google.gson.annotations.SerializedName

/**
 * 商品数据
 */
data class CommonGoodsBean(
    @SerializedName("articleNumber")
    val articleNumber: String? = null,
    @SerializedName("goodsId")
    val goodsId: String? = null,
    @SerializedName("imageUrl")
    val imageUrl: String? = null,
    @SerializedName("costPrice")
    var costPrice: Double? = null,
    @SerializedName("goodsCatCode")
    val goodsCatCode: String? = null,
    @SerializedName("categoryCode")
    val categoryCode: String? = null,
    @SerializedName("goodsCode")
    val goodsCode: String? = null,
    @SerializedName("barcode")
    val barcode: String? = null,
    @SerializedName("goodsName")
    val goodsName: String? = null,
    @SerializedName("isShelf")
    val isShelf: Int? = null,
    @SerializedName("retailPrice")
    var retailPrice: Double? = null,
    @SerializedName("tradePrice")
    val tradePrice: Double? = null,
    var selectedNum: Int = 0,
    @SerializedName("sysPrintCode")
    val sysPrintCode: String? = null,
    @SerializedName("skuList")
    val skuList: List<GoodsSkuBean>? = null

)
