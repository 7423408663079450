/*
 * Gson fills start_time, end_time and status; the times stay raw strings, and LitePalSupport lets
 * LitePal persist the record.
 */
package com.melbebex.jxcapp.jxc.bean.rfid

import com.google.gson.annotations.SerializedName
import org.litepal.crud.LitePalSupport

data class RfidStatus(
    @SerializedName("start_time")
    val startTime: String? = null,
    @SerializedName("end_time")
    val endTime: String? = null,
    @SerializedName("status")
    val status: Int? = null
) : LitePalSupport()
