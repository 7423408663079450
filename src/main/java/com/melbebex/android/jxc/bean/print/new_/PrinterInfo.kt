/*
 * Wraps the image-processing settings under one Gson key, which stays null when the JSON omits it.
 */
package com.melbebex.android.jxc.bean.print.new_

import com.google.gson.annotations.SerializedName

data class PrinterInfo(
    @SerializedName("printerImageProcessingInfo")
    var printerImageProcessingInfo: PrinterImageProcessingInfo? = null
)
