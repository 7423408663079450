/*
 * Carries three stock totals that Gson fills from JSON keys of the same names, leaving any absent
 * key null.
 */
package com.melbebex.android.jxc.bean.stock

import com.google.gson.annotations.SerializedName

data class StockCountInfo(
        @SerializedName("costPriceCount")
        val costPriceCount: Double? = null,

        @SerializedName("alertCount")
        val alertCount: Int? = null,

        @SerializedName("stockCount")
        val stockCount: Int? = null
)
