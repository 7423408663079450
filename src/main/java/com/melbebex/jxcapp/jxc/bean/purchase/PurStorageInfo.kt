/*
 * Gson-mapped holder pairing an untyped result, a store name and a nested PayInfo, each null when
 * absent.
 */
package com.melbebex.jxcapp.jxc.bean.purchase

import com.google.gson.annotations.SerializedName

data class PurStorageInfo(
    /*结果*/
    @SerializedName("result")
    val result: Any? = null,
    /*门店名称*/
    @SerializedName("storeName")
    val storeName: String? = null,
    /*收款信息*/
    @SerializedName("payInfo")
    val payInfo: PayInfo? = null
)
