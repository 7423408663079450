package com.melbebex.jxcapp.jxc.bean.print.config

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * 上传打印信息实体
 */
data class UploadPrintInfo(
    // 设备GUID
    @SerializedName("uuid")
    var uuid: String? = null,
    // 商户号
    @SerializedName("mchId")
    var mchId: String? = null,
    // 手机号
    @SerializedName("phone")
    var phone: String? = null,
    @SerializedName("createUser")
    var createUser: String? = null,
    // 设备品牌
    @SerializedName("deviceBrand")
    var deviceBrand: String? = null,
    // 操作系统类型
    @SerializedName("operateSystemType")
    var operateSystemType: Int? = null,
    // 操作系统版本
    @SerializedName("operateSystemVersion")
    var operateSystemVersion: String? = null,
    // 打印机序列号
    @SerializedName("printerSerialNumber")
    var printerSerialNumber: String? = null,
    // 打印机类型
    @SerializedName("printerType")
    var printerType: Int? = null,
    // 打印数量
    @SerializedName("amount")
    var amount: Int? = null,
    // 打印尺寸宽
    @SerializedName("labelWide")
    var labelWide: Int? = null,
    // 打印尺寸高
    @SerializedName("labelHigh")
    var labelHigh: Int? = null,
    // 打印连接方式
    @SerializedName("printConnectionType")
    var printConnectionType: Int? = null,
    // 纸张类型
    @SerializedName("paperType")
    var paperType: Int? = null,
    // 蓝牙编号
    @SerializedName("bluetoothNumber")
    var bluetoothNumber: String? = null,
    // 固件版本号
    @SerializedName("firmwareVersion")
    var firmwareVersion: String? = null,
    // 硬件版本号
    @SerializedName("hardwareVersion")
    var hardwareVersion: String? = null,
    // 本地时间
    @SerializedName("localTime")
    var localTime: Long? = null,
    @SerializedName("oneCode")
    var oneCode: String? = null,
    // RFID序列号
    @SerializedName("rfidSerialNumber")
    var rfidSerialNumber: String? = null,
    // RFID打印次数
    @SerializedName("rfidPrintNumber")
    var rfidPrintNumber: Int? = null,
    // 是否非法连接打印
    @SerializedName("isIllegal")
    var isIllegal: Int? = null,
    // 软件版本号
    @SerializedName("softwareVersion")
    var softwareVersion: String? = null
) : Serializable
