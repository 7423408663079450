/*
 * Describes one balance transaction row from JSON: order number, type code and name, time,
 * operator, fee, pay type, remark, id and status.
 */
package com.melbebex.android.jxc.bean.vip.balance

import com.google.gson.annotations.SerializedName

/**
 * Every field, id and status included, is a nullable string, so an absent key yields null and
 * callers must parse any numeric or time value.
 */
data class VipBalanceItemInfo(
    @SerializedName("orderNo")
    val orderNo:String?=null,
    @SerializedName("transType")
    val transType : String?=null,
    @SerializedName("createTime")
    val createTime:String?=null,
    @SerializedName("operateUserName")
    val operateUserName: String? = null,
    @SerializedName("fee")
    val fee: String? = null,
    @SerializedName("remark")
    val remark: String? = null,
    @SerializedName("id")
    val id: String? = null,
    @SerializedName("transTypeName")
    val transTypeName: String? = null,
    @SerializedName("payTypeName")
    val payTypeName: String? = null,
    @SerializedName("status")
    val status: String? = null
)
