/*
 * Gson model pairing a store name and an optional nested PayInfo with an untyped result.
 */
package com.melbebex.android.jxc.bean.purchase

import com.google.gson.annotations.SerializedName

data class PurStorageInfo (
    @SerializedName("result")
    val result: Any? = null,
    @SerializedName("storeName")
    val storeName: String? = null,
    @SerializedName("payInfo")
    val payInfo: PayInfo? = null
)
