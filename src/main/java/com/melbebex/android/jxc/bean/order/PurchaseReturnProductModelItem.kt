/*
 * Holds one product line of a purchase return as Gson reads it from JSON, with its SKU rows nested
 * as a list; every field is nullable, so absent keys stay null.
 */
package com.melbebex.android.jxc.bean.order

import com.google.gson.annotations.SerializedName

data class PurchaseReturnProductModelItem(
	@SerializedName("productSkuModel")
	val productSkuModel: List<PurReturnProductSkuModelItem>? = null,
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
	@SerializedName("name")
	val name: String? = null
)
