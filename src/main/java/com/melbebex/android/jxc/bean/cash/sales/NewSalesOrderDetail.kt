package com.melbebex.android.jxc.bean.cash.sales

import com.google.gson.annotations.SerializedName as JsonKey

/**
 * 开单详情 - 销售单
 */
data class NewSalesOrderDetail(
    /**
     * 退货状态
     */
    @JsonKey("refundState")
    val refundState: Int? = null,

    /**
     * 商品信息
     */
    @JsonKey("productModel")
    val productModel: List<ProductModelItem>? = null,

    /**
     * 应付（实收）
     */
    @JsonKey("realPay")
    val realPay: String? = null,

    /**
     * 优惠金额
     */
    @JsonKey("preferentialMoney")
    val preferentialMoney: String? = null,

    /**
     * 销售数量
     */
    @JsonKey("num")
    val num: Int? = null,

    /**
     * 订单号
     */
    @JsonKey("orderNum")
    val orderNum: String? = null,

    /**
     * 店员信息
     */
    @JsonKey("salesmanInfo")
    val salesmanInfo: List<SalesmanInfoItem>? = null,

    /**
     * 订单备注
     */
    @JsonKey("remark")
    val remark: String? = null,

    /**
     * 零售金额
     */
    @JsonKey("retailMoney")
    val retailMoney: String? = null,

    /**
     * 客户对象，可能为null
     */
    @JsonKey("buyerInfo")
    val buyerInfo: BuyerInfo? = null,

    /**
     * 销售订单整单优惠类型
     */
    @JsonKey("preferentialType")
    val preferentialType: Int? = null,

    /**
     * 创建时间
     */
    @JsonKey("createTime")
    val createTime: String? = null,

    /**
     * 操作人信息
     */
    @JsonKey("creater")
    val creater: Creater? = null,

    /**
     * 付款信息
     */
    @JsonKey("payment")
    val payment: List<PaymentItem>? = null,

    /**
     * 门店名称
     */
    @JsonKey("storeName")
    val storeName: String? = null,

    /**
     * 销售订单id
     */
    @JsonKey("id")
    val id: Int? = null,

    /**
     * 订单状态
     */
    @JsonKey("status")
    val status: Int? = null,

    /**
     * 折扣
     */
    @JsonKey("discount")
    val discount: Double? = null,

    /**
     * 折扣金额
     */
    @JsonKey("discountMoney")
    val discountMoney: String? = null,

    /**
     * 抹零金额
     */
    @JsonKey("eraseMoney")
    val eraseMoney: String? = null,

    /**
     * 商品优惠金额
     */
    @JsonKey("productPreferentialMoney")
    val productPreferentialMoney: String? = null
)
