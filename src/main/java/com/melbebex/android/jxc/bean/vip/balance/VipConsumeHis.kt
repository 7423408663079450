/*
 * Holds one member's consumption summary, read by Gson from JSON. Each property maps to the JSON
 * key of the same name through @SerializedName.
 */
package com.melbebex.android.jxc.bean.vip.balance

import com.google.gson.annotations.SerializedName

/**
 * Every property is nullable with a null default, so a missing JSON key stays null. Counts are
 * Int, while amounts, prices, period and time are left as raw strings.
 */
data class VipConsumeHis(
    //购买订单次数
    @SerializedName("purchasedOrderCount")
    val purchasedOrderCount: Int? = null,

    //退货次数
    @SerializedName("refundCount")
    val refundCount: Int? = null,

    //累计消费金额
    @SerializedName("purchasedOrderAmount")
    val purchasedOrderAmount: String? = null,

    @SerializedName("orderId")
    val orderId: String? = null,

    //退货商品件数
    @SerializedName("refundSpuQty")
    val refundSpuQty: Int? = null,

    //客单价
    @SerializedName("averageConsumptionPrice")
    val averageConsumptionPrice: String? = null,

    //购买商品件数
    @SerializedName("purchasedSpuQty")
    val purchasedSpuQty: Int? = null,

    //平均消费周期
    @SerializedName("averageConsumptionPeriod")
    val averageConsumptionPeriod: String? = null,

    //最后交易时间
    @SerializedName("lastTransactionTime")
    val lastTransactionTime: String? = null,

    //累计退货金额
    @SerializedName("refundAmount")
    val refundAmount: String? = null
)
