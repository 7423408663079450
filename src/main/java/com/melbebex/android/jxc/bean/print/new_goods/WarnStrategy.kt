package com.melbebex.android.jxc.bean.print.new_goods

import com.google.gson.annotations.SerializedName as JsonField

/**
 * @ClassName      WarnStrategy
 */
data class WarnStrategy(
    @JsonField("lowWarn")
    val lowWarn: Int? = null,
    @JsonField("upWarn")
    val upWarn: Int? = null
)
