package com.melbebex.jxcapp.jxc.bean.stock

import com.google.gson.annotations.SerializedName

/**
 * 盘点参数
 */
data class InventoryParams(
    @SerializedName("afterQty")
    var afterQty: String? = null,
    @SerializedName("preQty")
    val preQty: String? = null,
    @SerializedName("skuId")
    val skuId: String? = null,
    @SerializedName("productId")
    val productId: String? = null

)
