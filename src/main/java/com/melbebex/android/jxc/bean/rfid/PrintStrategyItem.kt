/*
 * One print strategy entry, parsed by Gson and storable through LitePal as a LitePalSupport
 * subclass.
 */
package com.melbebex.android.jxc.bean.rfid

import com.google.gson.annotations.SerializedName

import org.litepal.crud.LitePalSupport

/**
 * JSON keys id and value map to strategyId and option.
 */
data class PrintStrategyItem(
    @SerializedName("name")
    val name: String? = null,
    @SerializedName("id")
    val strategyId: Int? = null,
    @SerializedName("value")
    val option: Int? = null,
    @SerializedName("typeName")
    val typeName: String? = null,
    @SerializedName("type")
    val type: Int? = null,
    @SerializedName("enabled")
    val enabled: Boolean? = null
) : LitePalSupport()
