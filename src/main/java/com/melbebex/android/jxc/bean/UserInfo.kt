package com.melbebex.android.jxc.bean

import com.google.gson.annotations.SerializedName as c_2
import org.litepal.crud.LitePalSupport

/**
 * All properties default to null, which also yields a no-argument constructor. The "id" key maps
 * to userId, not id. Only commonStatus is an Int; userAge, gender and isDel stay Strings as received.
 */
data class UserInfo(
    @c_2("createUserId") val createUserId: String? = null,
    @c_2("gender") val gender: String? = null,
    @c_2("updateUserId") val updateUserId: String? = null,
    @c_2("idCard") val idCard: String? = null,
    @c_2("updateUserName") val updateUserName: String? = null,
    @c_2("createUserName") val createUserName: String? = null,
    @c_2("phoneNum") val phoneNum: String? = null,
    @c_2("updateTime") val updateTime: String? = null,
    @c_2("storeId") val storeId: String? = null,
    @c_2("userName") val userName: String? = null,
    @c_2("userAge") val userAge: String? = null,
    @c_2("commonSort") val commonSort: String? = null,
    @c_2("lastLoginTime") val lastLoginTime: String? = null,
    @c_2("tenantName") val tenantName: String? = null,
    @c_2("createTime") val createTime: String? = null,
    @c_2("roleName") val roleName: String? = null,
    @c_2("tenantId") val tenantId: String? = null,
    @c_2("commonStatus") val commonStatus: Int? = null,
    @c_2("storeName") val storeName: String? = null,
    @c_2("id") val userId: String? = null,
    @c_2("userType") val userType: String? = null,
    @c_2("headPortrait") val headPortrait: String? = null,
    @c_2("isDel") val isDel: String? = null
):LitePalSupport()
