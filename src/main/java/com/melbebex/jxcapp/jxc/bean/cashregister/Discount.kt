/*
 * Maps the JSON keys v, plc and key; the property V reads lowercase "v".
 */
package com.melbebex.jxcapp.jxc.bean.cashregister

import com.google.gson.annotations.SerializedName

data class Discount(
        @SerializedName("v") val V: Double? = null,
        @SerializedName("plc") val plc: String? = null,
        @SerializedName("key") val key: String? = null)
