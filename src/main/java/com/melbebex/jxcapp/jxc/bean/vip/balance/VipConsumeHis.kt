package com.melbebex.jxcapp.jxc.bean.vip.balance

import com.google.gson.annotations.SerializedName

/**
 * Vip个人中心-消费历史实体
 */
data class VipConsumeHis(
    @SerializedName("purchasedOrderCount")
    val purchasedOrderCount: Int? = null,
    @SerializedName("refundCount")
    val refundCount: Int? = null,
    @SerializedName("purchasedOrderAmount")
    val purchasedOrderAmount: String? = null,

    // 采购订单id
    @SerializedName("orderId")
    val orderId: String? = null,

    // 退货总商品数量
    @SerializedName("refundSpuQty")
    val refundSpuQty: Int? = null,
    // 平均消费单价
    @SerializedName("averageConsumptionPrice")
    val averageConsumptionPrice: String? = null,
    // 采购商品数量
    @SerializedName("purchasedSpuQty")
    val purchasedSpuQty: Int? = null,
    // 平均消费频次
    @SerializedName("averageConsumptionPeriod")
    val averageConsumptionPeriod: String? = null,
    // 上次交易时间
    @SerializedName("lastTransactionTime")
    val lastTransactionTime: String? = null,
    // 退货总金额
    @SerializedName("refundAmount")
    val refundAmount: String? = null

)
