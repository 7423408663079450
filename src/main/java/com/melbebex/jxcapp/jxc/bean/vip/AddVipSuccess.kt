package com.melbebex.jxcapp.jxc.bean.vip

import com.google.gson.annotations.SerializedName

/**
 *
 * 会员添加成功
 *
 */

data class AddVipSuccess(
    @SerializedName("birthday") val birthday: String? = null,
    @SerializedName("qq") val qq: String? = null,
    @SerializedName("mchId") val mchId: String? = null,
    @SerializedName("nickName") val nickName: String? = null,
    @SerializedName("sex") val sex: String? = null,
    @SerializedName("wechat") val wechat: String? = null,
    @SerializedName("remark") val remark: String? = null,
    @SerializedName("updateTime") val updateTime: String? = null,
    @SerializedName("birthdayType") val birthdayType: Int? = null,
    @SerializedName("createTime") val createTime: String? = null,
    @SerializedName("phone") val phone: String? = null,
    @SerializedName("id") val id: String? = null,
    @SerializedName("headPortrait") val headPortrait: String? = null,
    @SerializedName("email") val email: String? = null
)
