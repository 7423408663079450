/*
 * RFID print quota record parsed by Gson, where several property names differ from the JSON keys
 * they read.
 */
package com.melbebex.android.jxc.bean.rfid

import com.google.gson.annotations.SerializedName

/**
 * For example, JSON rfidStatus fills useStatus, and fixedPiecesOfLimitation fills the Float
 * allowNumberEdit.
 */
data class RfidServerInfo(
    // 允许编辑的个数
    @SerializedName("fixedPiecesOfLimitation")
    val allowNumberEdit: Float? = null,

    // 已使用个数
    @SerializedName("usedQuantitySum")
    val printNumber: Int? = null,

    // 允许打印个数
    @SerializedName("piecesOfLimitation")
    val allowNumber: Int? = null,

    @SerializedName("rfidStatus")
    val useStatus: Int? = null,

    @SerializedName("id")
    val id: String? = null,

    @SerializedName("usedType")
    val usedType: Int? = null
)
