/*
 * Describes one balance transaction: order number, type code and display name, time, operator,
 * fee, pay type, remark, id and status, each read by Gson from its JSON key.
 */
package com.melbebex.jxcapp.jxc.bean.vip.balance

import com.google.gson.annotations.SerializedName

/**
 * Every parameter defaults to null, which gives Kotlin a no-argument constructor, so Gson leaves
 * absent keys null instead of failing.
 */
data class VipBalanceItemInfo(
        @field:SerializedName("orderNo")
        val orderNo: String? = null,
        @field:SerializedName("transType")
        val transType: String? = null,
        @field:SerializedName("createTime")
        val createTime: String? = null,
        @field:SerializedName("operateUserName")
        val operateUserName: String? = null,
        @field:SerializedName("fee")
        val fee: String? = null,
        @field:SerializedName("remark")
        val remark: String? = null,
        @field:SerializedName("id")
        val id: String? = null,
        @field:SerializedName("transTypeName")
        val transTypeName: String? = null,
        @field:SerializedName("payTypeName")
        val payTypeName: String? = null,
        @field:SerializedName("status")
        val status: String? = null
)
