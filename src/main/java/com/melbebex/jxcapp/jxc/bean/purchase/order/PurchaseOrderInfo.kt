package com.melbebex.jxcapp.jxc.bean.purchase.order

import com.google.gson.annotations.SerializedName

/**
 * 采购订单货品分页结果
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
    val records: List<PurchaseOrderGoods>? = null
)
