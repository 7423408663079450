package com.melbebex.android.jxc.bean

import com.google.gson.annotations.SerializedName as c_2
import org.litepal.crud.LitePalSupport

/**
 * Every property defaults to null, so Kotlin also generates a no-argument constructor, and any
 * field missing from the source simply stays null. Extends LitePalSupport so instances can be
 * saved through LitePal.
 */
data class User(
    @c_2("toAddStore") val toAddStore: Int? = null,
    @c_2("userInfo") val userInfo: UserInfo? = null,
    @c_2("expireTime") val expireTime: String? = null,
    @c_2("tenantId") val tenantId: String? = null,
    @c_2("storeName") val storeName: String? = null,
    @c_2("storeId") val storeId: String? = null,
    @c_2("authList") val authList: List<String?>? = null,
    @c_2("experience") val experience: Int? = null,
    @c_2("versionType") val versionType: Int? = null,
    @c_2("versionName") val versionName: String? = null,
    @c_2("isIos") val isIos: Int? = null,
    @c_2("token") val token: String? = null,
    @c_2("upVersionName") val upVersionName: String? = null
):LitePalSupport()
