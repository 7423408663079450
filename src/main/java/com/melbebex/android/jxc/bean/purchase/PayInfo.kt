/*
 * Holds one payment account record read from JSON by Gson, each property bound to its JSON key
 * through @SerializedName. Every property is nullable and defaults to null, so a key missing from
 * the JSON stays null instead of failing. Because all constructor parameters have defaults, Kotlin
 * also emits a no-argument constructor. The four integer fields (isDefault, payType, commonStatus,
 * isDel) are typed Int? while every other field is a String?.
 */
package com.melbebex.android.jxc.bean.purchase

import com.google.gson.annotations.SerializedName

data class PayInfo (
    @SerializedName("createUserId")
    val createUserId:String? = null,
    @SerializedName("accountName")
    val accountName:String? = null,
    @SerializedName("picUlr")
    val picUlr:String? = null,
    @SerializedName("updateUserId")
    val updateUserId:String? = null,
    @SerializedName("bankType")
    val bankType:String? = null,
    @SerializedName("updateUserName")
    val updateUserName:String? = null,
    @SerializedName("createUserName")
    val createUserName:String? = null,
    @SerializedName("updateTime")
    val updateTime:String? = null,
    @SerializedName("payAccount")
    val payAccount:String? = null,
    @SerializedName("storeId")
    val storeId:String? = null,
    @SerializedName("commonSort")
    val commonSort:String? = null,
    @SerializedName("isDefault")
    val isDefault:Int? = null,
    @SerializedName("payType")
    val payType:Int? = null,
    @SerializedName("createTime")
    val createTime:String? = null,
    @SerializedName("context")
    val context:String? = null,
    @SerializedName("commonStatus")
    val commonStatus:Int? = null,
    @SerializedName("id")
    val id:String? = null,
    @SerializedName("isDel")
    val isDel:Int? = null
)
