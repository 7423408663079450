/*
 * Gson-mapped home summary of today's sales plus expiry status and days; JSON keys spelled "tody"
 * bind to "today" properties, and absent keys leave null.
 */
package com.melbebex.jxcapp.jxc.bean.home

import com.google.gson.annotations.SerializedName

data class ExpireTimeBean(
    @SerializedName("todySaleMoneyCount") val todaySaleMoneyCount: Double? = null,//今日销售额-我的店
    @SerializedName("todyOrderCount") val todayOrderCount: String? = null,//今日订单数-我的店
    @SerializedName("todySaleGoodsCount") val todaySaleGoodsCount: Int? = null,//今日销售商品数-我的店

    @SerializedName("expireStatus") val expireStatus: Int? = null,
    @SerializedName("expireDay") val expireDay: Int? = null

)
