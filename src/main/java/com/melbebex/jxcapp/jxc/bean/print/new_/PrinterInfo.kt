/*
 * Wraps one nested PrinterImageProcessingInfo under its JSON key for Gson; it defaults to null.
 */
package com.melbebex.jxcapp.jxc.bean.print.new_

import com.google.gson.annotations.SerializedName

data class PrinterInfo(
    @SerializedName("printerImageProcessingInfo")
    var printerImageProcessingInfo: PrinterImageProcessingInfo? = null
)
