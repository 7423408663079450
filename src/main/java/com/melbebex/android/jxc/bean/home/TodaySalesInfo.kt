/*
 * Gson model of today's sales figures. Money arrives as a Double, while order count and goods
 * quantity arrive as Strings, so callers must parse those before any arithmetic.
 */
package com.melbebex.android.jxc.bean.home

import com.google.gson.annotations.SerializedName

data class TodaySalesInfo(
    /** 销售金额 */
    @SerializedName("salesTotalMoney")
    val salesTotalMoney: Double? = null,
    /** 订单数 */
    @SerializedName("salesOrderCount")
    val salesOrderCount: String? = null,
    /** 销售数量 */
    @SerializedName("salesGoodsQty")
    val salesGoodsQty: String? = null
)
