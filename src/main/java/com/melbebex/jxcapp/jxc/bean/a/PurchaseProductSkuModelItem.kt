/*
 * Holds one SKU row under a purchase product, mapped from JSON keys by Gson.
 */
package com.melbebex.jxcapp.jxc.bean.a

import com.google.gson.annotations.SerializedName

/**
 * num and quantity are separate keys, both nullable Int, so a missing or JSON-null count stays
 * null rather than zero. Prices stay strings.
 */
data class PurchaseProductSkuModelItem(
	@SerializedName("skuAttribute")
	val skuAttribute: String? = null,
	@SerializedName("productSkuId")
	val productSkuId: Int? = null,
	@SerializedName("num")
	val num: Int? = null,
	@SerializedName("productPrice")
	val productPrice: String? = null,
	@SerializedName("printCode")
	val printCode: String? = null,
	@SerializedName("realPrice")
	val realPrice: String? = null,
	@SerializedName("articleNumber")
	val articleNumber: String? = null,
	@SerializedName("barcode")
	val barcode: String? = null,
	@SerializedName("quantity")
	val quantity: Int? = null,
	@SerializedName("retailPrice")
	val retailPrice: String? = null
)
