package com.melbebex.android.jxc.bean.vip

import com.google.gson.annotations.SerializedName as SerializedField

/**
 *desc 新增会员
 */
data class AddVipSuccess(
        @field:SerializedField("birthday") val birthday: String? = null,
        @field:SerializedField("qq") val qq: String? = null,
        @field:SerializedField("mchId") val mchId: String? = null,
        @field:SerializedField("nickName") val nickName: String? = null,
        @field:SerializedField("sex") val sex: String? = null,
        @field:SerializedField("wechat") val wechat: String? = null,
        @field:SerializedField("remark") val remark: String? = null,
        @field:SerializedField("updateTime") val updateTime: String? = null,
        @field:SerializedField("birthdayType") val birthdayType: Int? = null,
        @field:SerializedField("createTime") val createTime: String? = null,
        @field:SerializedField("phone") val phone: String? = null,
        @field:SerializedField("id") val id: String? = null,
        @field:SerializedField("headPortrait") val headPortrait: String? = null,
        @field:SerializedField("email") val email: String? = null
)
