package com.melbebex.android.jxc.bean.print.new_goods

import com.google.gson.annotations.SerializedName

/**
 * @ClassName      WarnStrategy
 */
data class WarnStrategy(
    @SerializedName("lowWarn")
    val lowWarn: Int? = null,
    @SerializedName("upWarn")
    val upWarn: Int? = null
)
