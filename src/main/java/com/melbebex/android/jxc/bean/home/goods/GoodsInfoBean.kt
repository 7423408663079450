package com.melbebex.android.jxc.bean.home.goods

import com.google.gson.annotations.SerializedName as JsonName

/**
 * Every field is nullable with a default, so a response that lacks any key still builds.
 */
data class GoodsInfoBean(
    @JsonName("current")
    val current: Int? = null,
    @JsonName("total")
    val total: Int? = null,
    @JsonName("pages")
    val pages: Int? = null,
    @JsonName("size")
    val size: Int? = null,
    @JsonName("records")
    val records: List<GoodsBean>? = null
)
