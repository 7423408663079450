/*
 * Holds one app version record parsed by Gson, each property bound to the JSON key in its
 * annotation. A key missing from the payload leaves that property null, so every field needs a
 * null check.
 */
package com.melbebex.jxcapp.jxc.bean

import com.google.gson.annotations.SerializedName

/**
 * All parameters default to null, so Kotlin also emits a no-argument constructor Gson can use.
 * commonSort is Any?, so it takes whatever JSON shape arrives: a number as Double, an object as a
 * map.
 */
data class VersionInfo(
    @field:SerializedName("deviceType") val deviceType: String? = null,
    @field:SerializedName("createUserId") val createUserId: String? = null,
    @field:SerializedName("apkPath") val apkPath: String? = null,
    @field:SerializedName("updateUserId") val updateUserId: String? = null,
    @field:SerializedName("versionNum") val versionNum: String? = null,
    @field:SerializedName("updateUserName") val updateUserName: String? = null,
    @field:SerializedName("createUserName") val createUserName: String? = null,
    @field:SerializedName("updateTime") val updateTime: String? = null,
    @field:SerializedName("isTips") val isTips: Int? = null,
    @field:SerializedName("commonSort") val commonSort: Any? = null,
    @field:SerializedName("createTime") val createTime: String? = null,
    @field:SerializedName("fileSize") val fileSize: Double? = null,
    @field:SerializedName("context") val context: String? = null,
    @field:SerializedName("commonStatus") val commonStatus: Int? = null,
    @field:SerializedName("id") val id: String? = null,
    @field:SerializedName("isForce") val isForce: Int? = null,
    @field:SerializedName("isDel") val isDel: Int? = null
)
