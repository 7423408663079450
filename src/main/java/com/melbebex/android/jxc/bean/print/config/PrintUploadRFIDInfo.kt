package com.melbebex.android.jxc.bean.print.config

import com.google.gson.annotations.SerializedName as JsonField
import java.io.Serializable

/**
 * Print record upload body. Every field defaults to null, so an empty instance can be built. As it
 * is Serializable, the records list and each UploadPrintInfo in it must also be serializable.
 */
data class PrintUploadRFIDInfo(
    /**
     *  打印记录
     */
    @JsonField("records")
    var records :List<UploadPrintInfo>? = null,

    /**
     * 来源
     */
    @JsonField("referer")
    var referer : String? = null,

    /**
     * 操作系统
     */
    @JsonField("os")
    var os : String? = null,

    /**
     * 应用 ID
     */
    @JsonField("appId")
    var appId : String? = null,

    /**
     * 是否为小票
     */
    @JsonField("isReceipt")
    var isReceipt : Int? = null,

    /**
     * 应用版本名称
     */
    @JsonField("appVersionName")
    var appVersionName : String? = null,

    /**
     * 设备 ID
     */
    @JsonField("deviceId")
    var deviceId : String? = null,

    /**
     * 设备型号
     */
    @JsonField("model")
    var model : String? = null,

    /**
     * 操作系统版本
     */
    @JsonField("systemVersion")
    var systemVersion : String? = null,

    /**
     * 唯一识别码
     */
    @JsonField("uuid")
    var uuid : String? = null
): Serializable
