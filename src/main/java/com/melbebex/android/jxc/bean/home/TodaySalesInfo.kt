package com.melbebex.android.jxc.bean.home

import com.google.gson.annotations.SerializedName as c_2

/**
 * The money total is a Double, but the order count and quantity are Strings; each may be null.
 */
data class TodaySalesInfo(
    /** 销售金额 */
    @c_2("salesTotalMoney")
    val salesTotalMoney: Double? = null,
    /** 订单数 */
    @c_2("salesOrderCount")
    val salesOrderCount: String? = null,
    /** 销售数量 */
    @c_2("salesGoodsQty")
    val salesGoodsQty: String? = null
)
