package com.melbebex.android.jxc.bean.stock

import com.google.gson.annotations.SerializedName as c_2

/**
 * 盘点提交参数
 **/
data class InventoryParams(
    @c_2("afterQty")
    var afterQty: String? = null,//盘后数量
    @c_2("preQty")
    val preQty: String? = null,//盘前数量
    @c_2("skuId")
    val skuId: String? = null,
    @c_2("productId")
    val productId: String? = null
)
