/*
 * Holds print image settings read by Gson, each property bound to the JSON key named in its
 * SerializedName.
 */
package com.melbebex.android.jxc.bean.print.new_

import com.google.gson.annotations.SerializedName

/**
 * Every property defaults to null, so a key missing from the JSON leaves its field null rather
 * than failing.
 */
data class PrinterImageProcessingInfo(
    @SerializedName("orientation")
    var orientation: Int? = null,
    @SerializedName("margin")
    var margin: List<Int>? = null,
    // 打印份数
    @SerializedName("printQuantity")
    var printQuantity: Int? = null,
    @SerializedName("verticalOffset")
    var verticalOffset: Double? = null,
    @SerializedName("width")
    var width: Double? = null,
    @SerializedName("horizontalOffset")
    var horizontalOffset: Double? = null,
    @SerializedName("height")
    var height: Double? = null
)
