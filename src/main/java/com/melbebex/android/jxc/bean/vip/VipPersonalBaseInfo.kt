package com.melbebex.android.jxc.bean.vip

import com.google.gson.annotations.SerializedName

/**
 * 会员个人基本信息
 */
data class VipPersonalBaseInfo(
    @field:SerializedName("qq") val qq: String? = null,
    @field:SerializedName("otherInfo") val otherInfo: String? = null,
    @field:SerializedName("city") val city: String? = null,
    @field:SerializedName("nickName") val nickName: String? = null,
    @field:SerializedName("sex") val sex: String? = null,
    @field:SerializedName("wechat") val wechat: String? = null,
    @field:SerializedName("detailInfo") val detailInfo: String? = null,
    @field:SerializedName("remark") val remark: String? = null,
    @field:SerializedName("cardNo") val cardNo: String? = null,
    @field:SerializedName("cardId") val cardId: String? = null,
    @field:SerializedName("birthdayType") val birthdayType: Int? = null,
    @field:SerializedName("lunarBirthday") val lunarBirthday: String? = null,
    @field:SerializedName("balance") val balance: String? = null,
    @field:SerializedName("province") val province: String? = null,
    @field:SerializedName("createTime") val createTime: String? = null,
    @field:SerializedName("phone") val phone: String? = null,
    @field:SerializedName("district") val district: String? = null,
    @field:SerializedName("detail") val detail: String? = null,
    @field:SerializedName("headPortrait") val headPortrait: String? = null,
    @field:SerializedName("solarBirthday") val solarBirthday: String? = null,
    @field:SerializedName("email") val email: String? = null
)
