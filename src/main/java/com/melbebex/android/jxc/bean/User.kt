/*
 * Holds a user session record that Gson builds from the JSON keys named in each @SerializedName.
 * It nests a UserInfo and extends LitePalSupport so that LitePal can store it.
 */
package com.melbebex.android.jxc.bean

import com.google.gson.annotations.SerializedName
import org.litepal.crud.LitePalSupport

/**
 * Every property is nullable and defaults to null. toAddStore, experience, versionType and isIos
 * are Ints, and authList may be null or may hold null entries.
 */
data class User(
    @SerializedName("toAddStore") val toAddStore: Int? = null,
    @SerializedName("userInfo") val userInfo: UserInfo? = null,
    @SerializedName("expireTime") val expireTime: String? = null,
    @SerializedName("tenantId") val tenantId: String? = null,
    @SerializedName("storeName") val storeName: String? = null,
    @SerializedName("storeId") val storeId: String? = null,
    @SerializedName("authList") val authList: List<String?>? = null,
    @SerializedName("experience") val experience: Int? = null,
    @SerializedName("versionType") val versionType: Int? = null,
    @SerializedName("versionName") val versionName: String? = null,
    @SerializedName("isIos") val isIos: Int? = null,
    @SerializedName("token") val token: String? = null,
    @SerializedName("upVersionName") val upVersionName: String? = null
):LitePalSupport()
