/*
 * Describes one goods line of a pending or cancelled sale order as Gson maps it from JSON. It
 * holds ids, category and goods codes, the barcode, prices, the discount, shelf and preferential
 * flags, and a nested list of SKU entries.
 */
package com.melbebex.jxcapp.jxc.bean.sales

import com.google.gson.annotations.SerializedName

/**
 * Every field is nullable and defaults to null, so a key missing from the JSON leaves its field
 * null. Unlike Cashier and OrderTransViewVoItem, this class does not implement Parcelable.
 */
data class PendingOrderGoods(
    @SerializedName("cancelledSaleOrderGoodsSkuVo") val cancelledSaleOrderGoodsSkuVo: List<PendingOrderGoodsSku>? = null,
    @SerializedName("goodsId") val goodsId: String? = null,
    @SerializedName("costPrice") val costPrice: Double? = null,
    @SerializedName("goodsTransactionPrice") val goodsTransactionPrice: Double? = null,
    @SerializedName("goodsCatCode") val goodsCatCode: String? = null,
    @SerializedName("categoryCode") val categoryCode: String? = null,
    @SerializedName("goodsPreferentialType") val goodsPreferentialType: Int? = null,
    @SerializedName("isShelf") val isShelf: Int? = null,
    @SerializedName("goodsDiscount") val goodsDiscount: Double? = null,
    @SerializedName("articleNumber") val articleNumber: String? = null,
    @SerializedName("imageUrl") val imageUrl: String? = null,
    @SerializedName("goodsCode") val goodsCode: String? = null,
    @SerializedName("barcode") val barcode: String? = null,
    @SerializedName("goodsName") val goodsName: String? = null,
    @SerializedName("retailPrice") val retailPrice: Double? = null,
    @SerializedName("tradePrice") val tradePrice: Double? = null
)
