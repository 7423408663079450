package com.melbebex.jxcapp.jxc.bean.sales

import com.google.gson.annotations.SerializedName

/**
 * @Description : 选中对象
 */
data class SalesSkuParam(
        /**
         * 款号SPU编码
         */
        @SerializedName("goodsSpuCode") val goodsSpuCode: String? = null,
        /**
         * 商品SKU编码
         */
        @SerializedName("goodsSkuCode") val goodsSkuCode: String? = null,
        /**
         * 成本
         */
        @SerializedName("goodsCostPrice") val goodsCostPrice: Double? = null,
        /**
         * 价格
         */
        @SerializedName("goodsRetailPrice") val goodsRetailPrice: Double? = null,
        /**
         * 实际成交价
         */
        @SerializedName("goodsTransactionPrice") val goodsTransactionPrice: Double? = null,
        /**
         * 折扣
         */
        @SerializedName("goodsDiscount") val goodsDiscount: Double? = null,
        /**
         * 折扣后价格
         */
        @SerializedName("goodsDiscountMoney") val goodsDiscountMoney: Double? = null,
        /**
         * 优惠方案类型
         */
        @SerializedName("goodsPreferentialType") val goodsPreferentialType: Int? = null,
        /**
         * 选择的数量
         */
        @SerializedName("transQty") val transQty: Int? = null,

        )
