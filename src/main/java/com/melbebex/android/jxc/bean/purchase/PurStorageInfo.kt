package com.melbebex.android.jxc.bean.purchase

import com.google.gson.annotations.SerializedName as JsonName

/**
 * result is typed Any?, so callers must check and cast it before use.
 */
data class PurStorageInfo (
    @JsonName("result")
    val result: Any? = null,
    @JsonName("storeName")
    val storeName: String? = null,
    @JsonName("payInfo")
    val payInfo: PayInfo? = null
)
