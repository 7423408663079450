/*
 * Holds one user's profile as parsed from JSON by Gson, with each @SerializedName key filling the
 * property beside it, and can be saved as a row through LitePal because it extends LitePalSupport.
 * Every property is nullable and defaults to null, so a key missing from the JSON stays null.
 */
package com.melbebex.jxcapp.jxc.bean

import com.google.gson.annotations.SerializedName
import org.litepal.crud.LitePalSupport

/**
 * The JSON key id is read into the property UserId. Only commonStatus is typed Int; ages, times
 * and flags such as isDel are kept as strings.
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
        @SerializedName("id") val UserId: String? = null,
        @SerializedName("userType") val userType: String? = null,
        @SerializedName("headPortrait") val headPortrait: String? = null,
        @SerializedName("isDel") val isDel: String? = null
) : LitePalSupport()
