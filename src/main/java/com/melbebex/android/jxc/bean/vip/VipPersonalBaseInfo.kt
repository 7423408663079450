package com.melbebex.android.jxc.bean.vip

import com.google.gson.annotations.SerializedName as c_2

/**
 * 会员个人基本信息
 */
data class VipPersonalBaseInfo(
    @field:c_2("qq") val qq: String? = null,
    @field:c_2("otherInfo") val otherInfo: String? = null,
    @field:c_2("city") val city: String? = null,
    @field:c_2("nickName") val nickName: String? = null,
    @field:c_2("sex") val sex: String? = null,
    @field:c_2("wechat") val wechat: String? = null,
    @field:c_2("detailInfo") val detailInfo: String? = null,
    @field:c_2("remark") val remark: String? = null,
    @field:c_2("cardNo") val cardNo: String? = null,
    @field:c_2("cardId") val cardId: String? = null,
    @field:c_2("birthdayType") val birthdayType: Int? = null,
    @field:c_2("lunarBirthday") val lunarBirthday: String? = null,
    @field:c_2("balance") val balance: String? = null,
    @field:c_2("province") val province: String? = null,
    @field:c_2("createTime") val createTime: String? = null,
    @field:c_2("phone") val phone: String? = null,
    @field:c_2("district") val district: String? = null,
    @field:c_2("detail") val detail: String? = null,
    @field:c_2("headPortrait") val headPortrait: String? = null,
    @field:c_2("solarBirthday") val solarBirthday: String? = null,
    @field:c_2("email") val email: String? = null
)
