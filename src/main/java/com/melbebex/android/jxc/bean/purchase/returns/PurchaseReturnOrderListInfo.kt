package com.melbebex.android.jxc.bean.purchase.returns

import com.google.gson.annotations.SerializedName as JsonName

/**
 * Every field is nullable, so callers must handle a null records list as well as an empty one.
 */
data class PurchaseReturnOrderListInfo(
    @JsonName("current")
    val current: Int? = null,
    @JsonName("total")
    val total: Int? = null,
    @JsonName("pages")
    val pages: Int? = null,
    @JsonName("size")
    val size: Int? = null,
    @JsonName("records")
    val records: List<PurchaseReturnOrder>? = null
)
