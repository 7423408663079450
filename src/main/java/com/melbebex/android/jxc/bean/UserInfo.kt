package com.melbebex.android.jxc.bean

import com.google.gson.annotations.SerializedName
import org.litepal.crud.LitePalSupport

/**
 * All properties default to null, which also yields a no-argument constructor. The "id" key maps
 * to userId, not id. Only commonStatus is an Int; userAge, gender and isDel stay Strings as received.
 */
data class UserInfo(
    @SerializedName("createUserId") val createUserId: String? = null,
    @SerializedName("gender") val gender: String? = null,
    @SerializedName("updateUserId") val updateUserId: String? = null,
    @SerializedName("idCard") val idCard: String? = null,
    @SerializedName("updateUserName") val updateUserName: String? = null,
    @SerializedName("createUserName") val createUserName: String? = null,
    @SerializedName("phoneNum") val phoneNum: String? = null,
    @SerializedName("updateTime") val updateTime: String? = null,
    @SerializedName("storeId") val storeId: String? = null,
    @SerializedName("userName") val userName: String? = null,
    @SerializedName("userAge") val userAge: String? = null,
    @SerializedName("commonSort") val commonSort: String? = null,
    @SerializedName("lastLoginTime") val lastLoginTime: String? = null,
    @SerializedName("tenantName") val tenantName: String? = null,
    @SerializedName("createTime") val createTime: String? = null,
    @SerializedName("roleName") val roleName: String? = null,
    @SerializedName("tenantId") val tenantId: String? = null,
    @SerializedName("commonStatus") val commonStatus: Int? = null,
    @SerializedName("storeName") val storeName: String? = null,
    @SerializedName("id") val userId: String? = null,
    @SerializedName("userType") val userType: String? = null,
    @SerializedName("headPortrait") val headPortrait: String? = null,
    @SerializedName("isDel") val isDel: String? = null
):LitePalSupport()
