package com.melbebex.android.jxc.bean.cash.sales

import com.google.gson.annotations.SerializedName

/**
 * 开单详情 - 销售单
 */
data class NewSalesOrderDetail(
    /**
     * 退货状态
     */
    @SerializedName("refundState")
    val refundState: Int? = null,

    /**
     * 商品信息
     */
    @SerializedName("productModel")
    val productModel: List<ProductModelItem>? = null,

    /**
     * 应付（实收）
     */
    @SerializedName("realPay")
    val realPay: String? = null,

    /**
     * 优惠金额
     */
    @SerializedName("preferentialMoney")
    val preferentialMoney: String? = null,

    /**
     * 销售数量
     */
    @SerializedName("num")
    val num: Int? = null,

    /**
     * 订单号
     */
    @SerializedName("orderNum")
    val orderNum: String? = null,

    /**
     * 店员信息
     */
    @SerializedName("salesmanInfo")
    val salesmanInfo: List<SalesmanInfoItem>? = null,

    /**
     * 订单备注
     */
    @SerializedName("remark")
    val remark: String? = null,

    /**
     * 零售金额
     */
    @SerializedName("retailMoney")
    val retailMoney: String? = null,

    /**
     * 客户对象，可能为null
     */
    @SerializedName("buyerInfo")
    val buyerInfo: BuyerInfo? = null,

    /**
     * 销售订单整单优惠类型
     */
    @SerializedName("preferentialType")
    val preferentialType: Int? = null,

    /**
     * 创建时间
     */
    @SerializedName("createTime")
    val createTime: String? = null,

    /**
     * 操作人信息
     */
    @SerializedName("creater")
    val creater: Creater? = null,

    /**
     * 付款信息
     */
    @SerializedName("payment")
    val payment: List<PaymentItem>? = null,

    /**
     * 门店名称
     */
    @SerializedName("storeName")
    val storeName: String? = null,

    /**
     * 销售订单id
     */
    @SerializedName("id")
    val id: Int? = null,

    /**
     * 订单状态
     */
    @SerializedName("status")
    val status: Int? = null,

    /**
     * 折扣
     */
    @SerializedName("discount")
    val discount: Double? = null,

    /**
     * 折扣金额
     */
    @SerializedName("discountMoney")
    val discountMoney: String? = null,

    /**
     * 抹零金额
     */
    @SerializedName("eraseMoney")
    val eraseMoney: String? = null,

    /**
     * 商品优惠金额
     */
    @SerializedName("productPreferentialMoney")
    val productPreferentialMoney: String? = null
)
