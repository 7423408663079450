/*
 * Gson maps snake_case server keys onto camelCase nullable fields; id is a String here, whereas
 * PrintStrategyItem reads its id as an Int.
 */
package com.melbebex.jxcapp.jxc.bean.rfid

import com.google.gson.annotations.SerializedName

data class RfidServerInfo(
    @SerializedName("allow_number_edit")
    val allowNumberEdit: Int? = null,
    @SerializedName("print_number")
    val printNumber: Int? = null,
    @SerializedName("allow_number")
    val allowNumber: Int? = null,
    @SerializedName("use_status")
    val useStatus: Int? = null,
    @SerializedName("serial_number")
    val serialNumber: String? = null,
    @SerializedName("id")
    val id: String? = null
)
