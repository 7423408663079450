/*
 * Holds one banner record that Gson parses from JSON, with its banner entries in
 * bannerDetailVoList next to audit fields and integer codes.
 */
package com.melbebex.jxcapp.jxc.bean.home.banner

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin adds a no-argument constructor that Gson can call, and
 * any key missing from the JSON leaves its property null.
 */
data class BannerInfo(
    @SerializedName("bannerDetailVoList")
    val bannerDetailVoList: List<BannerBean>? = null,
    @SerializedName("createTime")
    val createTime: String? = null,
    @SerializedName("showLocation")
    val showLocation: Int? = null,
    @SerializedName("updateUserName")
    val updateUserName: String? = null,
    @SerializedName("showChannel")
    val showChannel: Int? = null,
    @SerializedName("updateUser")
    val updateUser: String? = null,
    @SerializedName("createUser")
    val createUser: String? = null,
    @SerializedName("createUserName")
    val createUserName: String? = null,
    @SerializedName("updateTime")
    val updateTime: String? = null,
    @SerializedName("id")
    val id: String? = null,
    @SerializedName("isDel")
    val isDel: Int? = null,
    @SerializedName("status")
    val status: Int? = null
)
