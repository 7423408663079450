package com.melbebex.jxcapp.jxc.bean.home

import e.g.b.q.c_2

/**
 * 今日运营流水
 */
data class TodaySalesInfo(
    @c_2("salesTotalMoney")
    val salesTotalMoney: Double? = null,
    @c_2("salesOrderCount")
    val salesOrderCount: String? = null,
    @c_2("salesGoodsQty")
    val salesGoodsQty: String? = null
)
