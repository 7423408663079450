/*
 * Holds one app version record that Gson builds from JSON. Each property is bound to its JSON key
 * through @SerializedName. The class has no methods of its own, so callers read the fields after
 * parsing.
 */
package com.melbebex.android.jxc.bean

import com.google.gson.annotations.SerializedName

/**
 * Every parameter defaults to null, so Kotlin also emits a no-argument constructor; keys missing
 * from the JSON leave their property null. commonSort is typed Any?, so it holds whatever Gson
 * makes of that value, for example a Double for a number or a map for an object.
 */
data class VersionInfo(
        @SerializedName(value = "deviceType") val deviceType: String? = null,
        @SerializedName(value = "createUserId") val createUserId: String? = null,
        @SerializedName(value = "apkPath") val apkPath: String? = null,
        @SerializedName(value = "updateUserId") val updateUserId: String? = null,
        @SerializedName(value = "versionNum") val versionNum: String? = null,
        @SerializedName(value = "updateUserName") val updateUserName: String? = null,
        @SerializedName(value = "createUserName") val createUserName: String? = null,
        @SerializedName(value = "updateTime") val updateTime: String? = null,
        @SerializedName(value = "isTips") val isTips: Int? = null,
        @SerializedName(value = "commonSort") val commonSort: Any? = null,
        @SerializedName(value = "createTime") val createTime: String? = null,
        @SerializedName(value = "fileSize") val fileSize: Double? = null,
        @SerializedName(value = "context") val context: String? = null,
        @SerializedName(value = "commonStatus") val commonStatus: Int? = null,
        @SerializedName(value = "id") val id: String? = null,
        @SerializedName(value = "isForce") val isForce: Int? = null,
        @SerializedName(value = "isDel") val isDel: Int? = null

)
