package com.melbebex.android.jxc.bean.order

import com.google.gson.annotations.SerializedName

/**
 * 采购商品sku数据bean
 * @param skuAttribute sku属性(白,m)
 * @param productPrice 购货单价
 * @param retailPrice 零售价
 * @param articleNumber 货号
 * @param barcode 商品条码
 * @param quantity 数量
 *
 */
data class PurchaseProductSkuModelItem(

	@field:SerializedName("skuAttribute")
	val skuAttribute: String? = null,

	@field:SerializedName("productSkuId")
	val productSkuId: Int? = null,

	@field:SerializedName("num")
	val num: Int? = null,

	@field:SerializedName("productPrice")
	val productPrice: String? = null,

	@field:SerializedName("printCode")
	val printCode: String? = null,

	@field:SerializedName("realPrice")
	val realPrice: String? = null,

	@field:SerializedName("articleNumber")
	val articleNumber: String? = null,

	@field:SerializedName("barcode")
	val barcode: String? = null,

	@field:SerializedName("quantity")
	val quantity: Int? = null,

	@field:SerializedName("retailPrice")
	val retailPrice: String? = null
)
