package com.melbebex.android.jxc.bean.vip.purchase

import com.google.gson.annotations.SerializedName as JsonName

/**
 * Paged purchase history; any field, and any record, may be null.
 */
data class VipPurchasePage(
    @JsonName("current") val current: Int? = null,
    @JsonName("total") val total: Int? = null,
    @JsonName("pages") val pages: Int? = null,
    @JsonName("size") val size: Int? = null,
    @JsonName("records") val records: MutableList<VipPurchaseHis?>? = null
)
