package com.melbebex.android.jxc.bean.print.config

import com.google.gson.annotations.SerializedName

/**
 * 打印浓度配置
 */
data class PrintDensity(

    /**
     * 机型id
     */
    @SerializedName("machineId")
    var machineId: String? = null,

    /**
     * 名称
     */
    @SerializedName("name")
    var name: String? = null,
    /**
     * 最小打印浓度
     */
    @SerializedName("printDensityMin")
    var printDensityMin: Int? = null,
    /**
     * 最大打印浓度
     */
    @SerializedName("printDensityMax")
    var printDensityMax: Int? = null,
    /**
     * 蓝牙id
     */
    @SerializedName("bluetoothId")
    var bluetoothId: String? = null,
    /**
     * 打印浓度
     */
    @SerializedName("printDensity")
    var printDensity: Int? = null
)
