/*
 * Describes a product offered for purchase as Gson parses it from JSON, with its per-SKU rows
 * nested in productSkuModel.
 */
package com.melbebex.jxcapp.jxc.bean.a

import com.google.gson.annotations.SerializedName

/**
 * Both id and productId are read as separate keys. The prices originalPrice and retailPrice arrive
 * as strings, so any arithmetic on them needs parsing first. Every parameter has a default, so a
 * missing key leaves null.
 */
data class PurchaseProductModelItem(
	@SerializedName("productSkuModel")
	val productSkuModel: List<PurchaseProductSkuModelItem>? = null,
	@SerializedName("productId")
	val productId: Int? = null,
	@SerializedName("articleNumber")
	val articleNumber: String? = null,
	@SerializedName("imageUrl")
	val imageUrl: String? = null,
	@SerializedName("barcode")
	val barcode: String? = null,
	@SerializedName("productName")
	val productName: String? = null,
	@SerializedName("id")
	val id: Int? = null,
	@SerializedName("originalPrice")
	val originalPrice: String? = null,
	@SerializedName("priceType")
	val priceType: String? = null,
	@SerializedName("spu")
	val spu: String? = null,
	@SerializedName("retailPrice")
	val retailPrice: String? = null,
	@SerializedName("name")
	val name: String? = null,
	@SerializedName("printCode")
	val printCode: String? = null
)
