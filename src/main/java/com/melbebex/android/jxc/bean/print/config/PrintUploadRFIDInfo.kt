/*
 * Carries a batch of upload print records along with details about the source app and device, as a
 * Gson-mapped data class whose JSON keys match its property names. Every field defaults to null,
 * and Gson by default leaves null fields out when writing JSON.
 */
package com.melbebex.android.jxc.bean.print.config

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Java serialization of an instance also needs each UploadPrintInfo in records to be Serializable,
 * or writing it throws NotSerializableException.
 */
data class PrintUploadRFIDInfo(
    /**
     *  打印记录
     */
    @SerializedName("records")
    var records :List<UploadPrintInfo>? = null,

    /**
     * 来源
     */
    @SerializedName("referer")
    var referer : String? = null,

    /**
     * 操作系统
     */
    @SerializedName("os")
    var os : String? = null,

    /**
     * 应用 ID
     */
    @SerializedName("appId")
    var appId : String? = null,

    /**
     * 是否为小票
     */
    @SerializedName("isReceipt")
    var isReceipt : Int? = null,

    /**
     * 应用版本名称
     */
    @SerializedName("appVersionName")
    var appVersionName : String? = null,

    /**
     * 设备 ID
     */
    @SerializedName("deviceId")
    var deviceId : String? = null,

    /**
     * 设备型号
     */
    @SerializedName("model")
    var model : String? = null,

    /**
     * 操作系统版本
     */
    @SerializedName("systemVersion")
    var systemVersion : String? = null,

    /**
     * 唯一识别码
     */
    @SerializedName("uuid")
    var uuid : String? = null
): Serializable
