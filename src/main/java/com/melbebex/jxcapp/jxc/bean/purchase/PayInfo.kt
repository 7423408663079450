/*
 * Holds one payment or receiving account as Gson builds it from JSON, each property bound to its
 * key by SerializedName. Every field is nullable and defaults to null, so a key missing from the
 * response leaves that property null. Flags and type codes such as default, payment type, status
 * and deletion arrive as nullable Ints, while ids, names, times and account text stay Strings.
 */
package com.melbebex.jxcapp.jxc.bean.purchase

import com.google.gson.annotations.SerializedName

/**
 * Gson binds each property only by the exact string in its SerializedName, so picUlr must match
 * the incoming key letter for letter.
 */
data class PayInfo(
    /*创建人id*/
    @SerializedName("createUserId")
    val createUserId: String? = null,
    /*收款信息 开户名称*/
    @SerializedName("accountName")
    val accountName: String? = null,
    @SerializedName("picUlr")
    val picUlr: String? = null,
    /*修改人id*/
    @SerializedName("updateUserId")
    val updateUserId: String? = null,
    @SerializedName("bankType")
    val bankType: String? = null,
    @SerializedName("updateUserName")
    val updateUserName: String? = null,
    @SerializedName("createUserName")
    val createUserName: String? = null,
    @SerializedName("updateTime")
    val updateTime: String? = null,
    @SerializedName("payAccount")
    val payAccount: String? = null,
    @SerializedName("storeId")
    val storeId: String? = null,
    @SerializedName("commonSort")
    val commonSort: String? = null,
    /*是否默认*/
    @SerializedName("isDefault")
    val isDefault: Int? = null,
    /*账户类型*/
    @SerializedName("payType")
    val payType: Int? = null,
    @SerializedName("createTime")
    val createTime: String? = null,
    /*账户内容*/
    @SerializedName("context")
    val context: String? = null,
    @SerializedName("commonStatus")
    val commonStatus: Int? = null,
    /*账户信息id*/
    @SerializedName("id")
    val id: String? = null,
    /*是否删除*/
    @SerializedName("isDel")
    val isDel: Int? = null
)
