/*
 * Wraps one page of purchase return orders parsed by Gson. Any field missing from the JSON stays
 * null, records included, so callers must handle an absent list.
 */
package com.melbebex.android.jxc.bean.purchase.returns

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
