package com.melbebex.android.jxc.bean.home

import com.google.gson.annotations.SerializedName

/**
 * 到期时间
 */
data class ExpireTimeBean(
        @SerializedName("todySaleMoneyCount")
        val todaySaleMoneyCount: Double? = null,
        @SerializedName("todyOrderCount")
        val todayOrderCount: String? = null,
        @SerializedName("todySaleGoodsCount")
        val todaySaleGoodsCount: Int? = null,
        @SerializedName("expireStatus")
        val expireStatus: Int? = null,
        @SerializedName("expireDay")
        val expireDay: Int? = null
)
