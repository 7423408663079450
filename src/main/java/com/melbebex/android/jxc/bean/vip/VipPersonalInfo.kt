package com.melbebex.android.jxc.bean.vip

import com.google.gson.annotations.SerializedName as c_2

/**
 * 会员个人信息
 */
data class VipPersonalInfo(
    @field:c_2("purchasedOrderCount") val purchasedOrderCount: Int? = null,
    @field:c_2("purchasedOrderAmount") val purchasedOrderAmount: String? = null,
    @field:c_2("averageConsumptionPrice") val averageConsumptionPrice: String? = null,
    @field:c_2("mchMember") val mchMember: VipPersonalBaseInfo? = null
)
