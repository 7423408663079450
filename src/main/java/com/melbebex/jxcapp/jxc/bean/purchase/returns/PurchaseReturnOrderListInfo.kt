/*
 * Gson maps one page of purchase return orders into this class, with paging counters and that
 * page's records; any field missing from the JSON stays null.
 */
package com.melbebex.jxcapp.jxc.bean.purchase.returns

import com.google.gson.annotations.SerializedName

data class PurchaseReturnOrderListInfo(

	@SerializedName("current")
	val current: Int? = null,

	@SerializedName("total")
	val total: Int? = null,

	@SerializedName("pages")
	val pages: Int? = null,

	@SerializedName("size")
	val size: Int? = null,

	@SerializedName("records")
	val records: List<PurchaseReturnOrder>? = null
)
