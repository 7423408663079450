package com.melbebex.android.jxc.bean.vip

import com.google.gson.annotations.SerializedName

/**
 * 会员个人信息
 */
data class VipPersonalInfo(
    @field:SerializedName("purchasedOrderCount") val purchasedOrderCount: Int? = null,
    @field:SerializedName("purchasedOrderAmount") val purchasedOrderAmount: String? = null,
    @field:SerializedName("averageConsumptionPrice") val averageConsumptionPrice: String? = null,
    @field:SerializedName("mchMember") val mchMember: VipPersonalBaseInfo? = null
)
