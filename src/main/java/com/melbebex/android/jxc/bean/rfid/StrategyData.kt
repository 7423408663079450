/*
 * Top-level strategy payload: Gson fills the nested PrintStrategyItem list from printConfig and
 * the RfidStatus from rfidStatus.
 */
package com.melbebex.android.jxc.bean.rfid

import com.google.gson.annotations.SerializedName

import org.litepal.crud.LitePalSupport

data class StrategyData(
    @SerializedName("bluetoothNumber")
    val bluetoothNumber: String? = null,
    @SerializedName("printConfig")
    val printStrategy: List<PrintStrategyItem>? = null,
    @SerializedName("rfidStatus")
    val rfidStatus: RfidStatus? = null
) : LitePalSupport()
