package com.melbebex.android.jxc.bean.sales

import com.google.gson.annotations.SerializedName

/**
 *
 * @property goodsCostPrice 成本价
 * @property goodsTransactionPrice 成交价
 * @property transQty 交易数量
 * @property stockQty 库存数量
 * @property goodsSkuCode 商品SKU编码
 * @property goodsSpuCode 商品SPU编码
 * @property articleNumber 货号
 * @property barcode 条形码
 * @property propIds 属性ID
 * @property propString 商品属性
 * @property goodsDiscount 优惠比例
 * @property goodsPreferentialType 优惠类型
 */
data class PendingOrderGoodsSku (
    @SerializedName("articleNumber")
    val articleNumber: String? = null,
    @SerializedName("propString")
    val propString: String? = null,
    @SerializedName("transQty")
    val transQty: Int? = null,
    @SerializedName("goodsPreferentialType")
    val goodsPreferentialType: Int? = null,
    @SerializedName("propIds")
    val propIds: String? = null,
    @SerializedName("stockQty")
    val stockQty: Int? = null,
    @SerializedName("goodsCostPrice")
    val goodsCostPrice: Double? = null,
    @SerializedName("goodsDiscount")
    val goodsDiscount: Double? = null,
    @SerializedName("barcode")
    val barcode: String? = null,
    @SerializedName("goodsSpuCode")
    val goodsSpuCode: String? = null,
    @SerializedName("goodsSkuCode")
    val goodsSkuCode: String? = null,
    @SerializedName("goodsTransactionPrice")
    val goodsTransactionPrice: Double? = null
)
