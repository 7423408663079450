/*
 * Holds printer image-processing settings that Gson maps from JSON, with each property bound to
 * its key through SerializedName.
 */
package com.melbebex.jxcapp.jxc.bean.print.new_

import com.google.gson.annotations.SerializedName

/**
 * Every property is nullable with a null default, so callers must handle null for any absent key.
 */
data class PrinterImageProcessingInfo(
    @SerializedName("orientation")
    var orientation: Int? = null,
    @SerializedName("margin")
    var margin: List<Int>? = null,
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
