package com.melbebex.android.jxc.bean.vip

import com.google.gson.annotations.SerializedName

/**
 *desc 新增会员
 */
data class AddVipSuccess(
        @field:SerializedName("birthday") val birthday: String? = null,
        @field:SerializedName("qq") val qq: String? = null,
        @field:SerializedName("mchId") val mchId: String? = null,
        @field:SerializedName("nickName") val nickName: String? = null,
        @field:SerializedName("sex") val sex: String? = null,
        @field:SerializedName("wechat") val wechat: String? = null,
        @field:SerializedName("remark") val remark: String? = null,
        @field:SerializedName("updateTime") val updateTime: String? = null,
        @field:SerializedName("birthdayType") val birthdayType: Int? = null,
        @field:SerializedName("createTime") val createTime: String? = null,
        @field:SerializedName("phone") val phone: String? = null,
        @field:SerializedName("id") val id: String? = null,
        @field:SerializedName("headPortrait") val headPortrait: String? = null,
        @field:SerializedName("email") val email: String? = null
)
