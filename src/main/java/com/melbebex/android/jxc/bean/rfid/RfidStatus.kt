/*
 * RFID enablement status with its deadline kept as a raw string, parsed by Gson and storable via
 * LitePal.
 */
package com.melbebex.android.jxc.bean.rfid

import com.google.gson.annotations.SerializedName

import org.litepal.crud.LitePalSupport

data class RfidStatus(
    @SerializedName("enableDeadlineTime")
    val enableDeadlineTime: String? = null,
    @SerializedName("status")
    val status: Boolean? = null
) : LitePalSupport()
