package com.melbebex.android.jxc.bean.vip.balance

import com.google.gson.annotations.SerializedName as c_2

/**
 * Every field defaults to null, so any one may be absent. Amounts, prices, period and time are
 * held as strings and must be parsed before any arithmetic.
 */
data class VipConsumeHis(
    //购买订单次数
    @c_2("purchasedOrderCount")
    val purchasedOrderCount: Int? = null,

    //退货次数
    @c_2("refundCount")
    val refundCount: Int? = null,

    //累计消费金额
    @c_2("purchasedOrderAmount")
    val purchasedOrderAmount: String? = null,

    @c_2("orderId")
    val orderId: String? = null,

    //退货商品件数
    @c_2("refundSpuQty")
    val refundSpuQty: Int? = null,

    //客单价
    @c_2("averageConsumptionPrice")
    val averageConsumptionPrice: String? = null,

    //购买商品件数
    @c_2("purchasedSpuQty")
    val purchasedSpuQty: Int? = null,

    //平均消费周期
    @c_2("averageConsumptionPeriod")
    val averageConsumptionPeriod: String? = null,

    //最后交易时间
    @c_2("lastTransactionTime")
    val lastTransactionTime: String? = null,

    //累计退货金额
    @c_2("refundAmount")
    val refundAmount: String? = null
)
