/*
 * Holds one goods record parsed by Gson: article number, IDs, category and print codes, barcode,
 * name, shelf flag, cost, retail and trade prices, and a nested SKU list; a missing JSON key
 * leaves its field null.
 */
package com.melbebex.android.jxc.bean.goods

import com.melbebex.android.jxc.bean.home.goods.GoodsSkuBean
import com.google.gson.annotations.SerializedName

/**
 * Only costPrice, retailPrice and selectedNum can change after creation, and selectedNum starts at
 * 0. Because they are constructor properties of a data class, changing them also changes equals
 * and hashCode.
 */
data class CommonGoodsBean(
    @field:SerializedName("articleNumber") val articleNumber: String? = null,  //商品货号
    @field:SerializedName("goodsId") val goodsId: String? = null,
    @field:SerializedName("imageUrl") val imageUrl: String? = null,
    @field:SerializedName("costPrice") var costPrice: Double? = null,  //成本价
    @field:SerializedName("goodsCatCode") val goodsCatCode: String? = null,  //商品类别code
    @field:SerializedName("categoryCode") val categoryCode: String? = null, //商品类别编码
    @field:SerializedName("goodsCode") val goodsCode: String? = null,
    @field:SerializedName("barcode") val barcode: String? = null,
    @field:SerializedName("goodsName") val goodsName: String? = null,
    @field:SerializedName("isShelf") val isShelf: Int? = null,
    @field:SerializedName("retailPrice") var retailPrice: Double? = null,  //零售价
    @field:SerializedName("tradePrice") val tradePrice: Double? = null,
    var selectedNum: Int = 0,
    @field:SerializedName("sysPrintCode") val sysPrintCode: String? = null,
    @field:SerializedName("skuList") val skuList: List<GoodsSkuBean>? = null  //商品sku列表
)
