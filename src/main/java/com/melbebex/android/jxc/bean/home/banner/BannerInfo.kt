package com.melbebex.android.jxc.bean.home.banner

import com.google.gson.annotations.SerializedName

/**
 * 首页广告轮播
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
