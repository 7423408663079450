package com.melbebex.android.jxc.bean.cash.sales

import com.google.gson.annotations.SerializedName

/**
 * 销售订单 - 客户信息
 */
data class BuyerInfo(
    /**
     * 会员昵称
     */
    @SerializedName("nickName")
    val nickName: String? = null,

    /**
     * 会员id
     */
    @SerializedName("memberId")
    val memberId: Int? = null
)
