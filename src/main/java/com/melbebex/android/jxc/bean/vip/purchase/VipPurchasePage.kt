/*
 * Gson target for one page of purchase history: records holds the VipPurchaseHis rows, and the
 * other fields hold paging numbers.
 */
package com.melbebex.android.jxc.bean.vip.purchase

import com.google.gson.annotations.SerializedName

data class VipPurchasePage(
    @SerializedName("current") val current: Int? = null,
    @SerializedName("total") val total: Int? = null,
    @SerializedName("pages") val pages: Int? = null,
    @SerializedName("size") val size: Int? = null,
    @SerializedName("records") val records: MutableList<VipPurchaseHis?>? = null
)
