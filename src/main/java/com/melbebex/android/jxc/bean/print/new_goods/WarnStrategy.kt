package com.melbebex.android.jxc.bean.print.new_goods

import json.JsonField

/**
 * @ClassName      WarnStrategy
 */
data class WarnStrategy(
    @JsonField("lowWarn")
    val lowWarn: Int? = null,
    @JsonField("upWarn")
    val upWarn: Int? = null
)
