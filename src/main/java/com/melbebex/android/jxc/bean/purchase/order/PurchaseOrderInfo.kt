/*
 * Holds one page of purchase-order goods from a paged response: the counters current, total, pages
 * and size, plus the page's records.
 */
package com.melbebex.android.jxc.bean.purchase.order

import com.google.gson.annotations.SerializedName

/**
 * records is null, not empty, when the key is absent.
 */
data class PurchaseOrderInfo(

    @SerializedName("current")
    val current: Int? = null,
    @SerializedName("total")
    val total: Int? = null,
    @SerializedName("pages")
    val pages: Int? = null,
    @SerializedName("size")
    val size: Int? = null,
    @SerializedName("records")
    val records: List<PurchaseOrderGoods>? =null
)
