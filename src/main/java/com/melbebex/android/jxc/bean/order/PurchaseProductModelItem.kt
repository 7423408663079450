package com.melbebex.android.jxc.bean.order

import com.google.gson.annotations.SerializedName

/**
 * 采购商品数据实体类
 * @param articleNumber 货号
 * @param barcode 商品条码
 * @param imageUrl 图片地址
 * @param productName 商品名称
 * @param id id
 * @param originalPrice 原价
 * @param priceType 价格类型
 * @param productSkuModel sku列表
 * @param productId 产品id
 * @param spu spu编码
 * @param retailPrice 零售价
 * @param name 商品名称
 *
 */
data class PurchaseProductModelItem(

	@field:SerializedName("productSkuModel")
	val productSkuModel: List<PurchaseProductSkuModelItem?>? = null,

	@field:SerializedName("productId")
	val productId: Int? = null,

	@field:SerializedName("articleNumber")
	val articleNumber: String? = null,

	@field:SerializedName("imageUrl")
	val imageUrl: String? = null,

	@field:SerializedName("barcode")
	val barcode: String? = null,

	@field:SerializedName("productName")
	val productName: String? = null,

	@field:SerializedName("id")
	val id: Int? = null,

	@field:SerializedName("originalPrice")
	val originalPrice: String? = null,

	@field:SerializedName("priceType")
	val priceType: String? = null,

	@field:SerializedName("spu")
	val spu: String? = null,

	@field:SerializedName("retailPrice")
	val retailPrice: String? = null,

	@field:SerializedName("name")
	val name: String? = null,

	@field:SerializedName("printCode")
	val printCode: String? = null
)
