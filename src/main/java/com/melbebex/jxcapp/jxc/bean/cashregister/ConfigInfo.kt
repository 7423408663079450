/*
 * Holds a store's cash-register configuration as read from JSON by Gson. Each property is bound
 * through @SerializedName to the JSON key of the same spelling, so renaming a Kotlin property will
 * not change the key it reads. Every property is nullable and defaults to null, so an absent key
 * leaves its value null, and callers must handle null.
 */
package com.melbebex.jxcapp.jxc.bean.cashregister

import com.google.gson.annotations.SerializedName

/**
 * Because every parameter has a default, Kotlin also generates a no-argument constructor that Gson
 * can use. Flag-like and count fields are Int? while discount and the timestamps are String?, so
 * the JSON must supply them as numbers and strings respectively. As a data class, equality and
 * copy() cover all twenty fields.
 */
data class ConfigInfo(@SerializedName("createUserId")
                      val createUserId: String? = null,
                      @SerializedName("updateUserId")
                      val updateUserId: String? = null,
                      @SerializedName("updateUserName")
                      val updateUserName: String? = null,
                      @SerializedName("discount")
                      val discount: String? = null,
                      @SerializedName("createUserName")
                      val createUserName: String? = null,
                      @SerializedName("stockWarn")
                      val stockWarn: Int? = null,
                      @SerializedName("updateTime")
                      val updateTime: String? = null,
                      @SerializedName("isPrint")
                      val isPrint: Int? = null,
                      @SerializedName("printPage")
                      val printPage: Int? = null,
                      @SerializedName("storeId")
                      val storeId: String? = null,
                      @SerializedName("commonSort")
                      val commonSort: String? = null,
                      @SerializedName("stockLockCreatetime")
                      val stockLockCreatetime: String? = null,
                      @SerializedName("createTime")
                      val createTime: String? = null,
                      @SerializedName("stockLockStatus")
                      val stockLockStatus: Int? = null,
                      @SerializedName("commonStatus")
                      val commonStatus: Int? = null,
                      @SerializedName("id")
                      val id: String? = null,
                      @SerializedName("isDel")
                      val isDel: Int? = null,
                      @SerializedName("isEraseMoney")
                      val isEraseMoney: Int? = null,
                      @SerializedName("isHalfErase")
                      val isHalfErase: Int? = null,
                      @SerializedName("eraseMoneyType")
                      val eraseMoneyType: Int? = null)
