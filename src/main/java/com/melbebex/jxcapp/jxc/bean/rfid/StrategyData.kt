/*
 * Gson builds the nested PrintStrategyItem list and RfidStatus from print_strategy and
 * rfid_status; each of these three types extends LitePalSupport.
 */
package com.melbebex.jxcapp.jxc.bean.rfid

import com.google.gson.annotations.SerializedName
import org.litepal.crud.LitePalSupport

data class StrategyData(
    @SerializedName("bluetooth_number")
    val bluetoothNumber: String? = null,
    @SerializedName("print_strategy")
    val printStrategy: List<PrintStrategyItem>? = null,
    @SerializedName("rfid_status")
    val rfidStatus: RfidStatus? = null
) : LitePalSupport()
