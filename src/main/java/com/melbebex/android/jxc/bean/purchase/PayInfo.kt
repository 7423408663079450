package com.melbebex.android.jxc.bean.purchase

import com.google.gson.annotations.SerializedName as JsonName

/**
 * Every property is nullable with a null default, so an instance may hold any subset of fields and
 * callers must null-check each one, the Int fields included.
 */
data class PayInfo (
    @JsonName("createUserId")
    val createUserId:String? = null,
    @JsonName("accountName")
    val accountName:String? = null,
    @JsonName("picUlr")
    val picUlr:String? = null,
    @JsonName("updateUserId")
    val updateUserId:String? = null,
    @JsonName("bankType")
    val bankType:String? = null,
    @JsonName("updateUserName")
    val updateUserName:String? = null,
    @JsonName("createUserName")
    val createUserName:String? = null,
    @JsonName("updateTime")
    val updateTime:String? = null,
    @JsonName("payAccount")
    val payAccount:String? = null,
    @JsonName("storeId")
    val storeId:String? = null,
    @JsonName("commonSort")
    val commonSort:String? = null,
    @JsonName("isDefault")
    val isDefault:Int? = null,
    @JsonName("payType")
    val payType:Int? = null,
    @JsonName("createTime")
    val createTime:String? = null,
    @JsonName("context")
    val context:String? = null,
    @JsonName("commonStatus")
    val commonStatus:Int? = null,
    @JsonName("id")
    val id:String? = null,
    @JsonName("isDel")
    val isDel:Int? = null
)
