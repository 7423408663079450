package com.melbebex.android.jxc.bean.print.config

import com.google.gson.annotations.SerializedName as JsonField

/**
 * 打印浓度配置
 */
data class PrintDensity(

    /**
     * 机型id
     */
    @JsonField("machineId")
    var machineId: String? = null,

    /**
     * 名称
     */
    @JsonField("name")
    var name: String? = null,
    /**
     * 最小打印浓度
     */
    @JsonField("printDensityMin")
    var printDensityMin: Int? = null,
    /**
     * 最大打印浓度
     */
    @JsonField("printDensityMax")
    var printDensityMax: Int? = null,
    /**
     * 蓝牙id
     */
    @JsonField("bluetoothId")
    var bluetoothId: String? = null,
    /**
     * 打印浓度
     */
    @JsonField("printDensity")
    var printDensity: Int? = null
)
