package com.melbebex.android.jxc.bean.stock

import com.google.gson.annotations.SerializedName

/**
 * 盘点提交参数
 **/
data class InventoryParams(
    @SerializedName("afterQty")
    var afterQty: String? = null,//盘后数量
    @SerializedName("preQty")
    val preQty: String? = null,//盘前数量
    @SerializedName("skuId")
    val skuId: String? = null,
    @SerializedName("productId")
    val productId: String? = null
)
