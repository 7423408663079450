/*
 * Request body for one returned goods line, identified by SPU and SKU codes with a quantity and
 * prices; Gson leaves null fields out by default.
 */
package com.melbebex.jxcapp.jxc.bean.purchase.returns

import com.google.gson.annotations.SerializedName

data class ReturnParam(
    @SerializedName("goodsSpuCode")
	val goodsSpuCode: String? = null,
	@SerializedName("goodsSkuCode")
	val goodsSkuCode: String? = null,
	@SerializedName("transQty")
	val transQty: Int? = null,
	@SerializedName("goodsCostPrice")
	val goodsCostPrice: Double? = null,
	@SerializedName("goodsTransactionPrice")
	val goodsTransactionPrice: Double? = null
)
