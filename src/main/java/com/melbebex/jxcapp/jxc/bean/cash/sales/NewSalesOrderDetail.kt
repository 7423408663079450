/*
 * Holds one sales order as Gson decodes it from JSON, with each @field:SerializedName tying a
 * backing field to its JSON key. It nests BuyerInfo and Creater objects plus lists of product,
 * salesman and payment items. Every property is nullable and defaults to null, so keys missing
 * from the response stay null and readers must null-check.
 */
package com.melbebex.jxcapp.jxc.bean.cash.sales

import com.google.gson.annotations.SerializedName

/**
 * Money amounts such as realPay, discountMoney and eraseMoney arrive as strings while discount is
 * a Double, so arithmetic needs parsing first. Codes like status, refundState and preferentialType
 * stay raw Ints with no mapping here.
 */
data class NewSalesOrderDetail(

    @field:SerializedName("refundState")
    val refundState: Int? = null,

    @field:SerializedName("productModel")
    val productModel: List<ProductModelItem>? = null,

    @field:SerializedName("realPay")
    val realPay: String? = null,

    @field:SerializedName("preferentialMoney")
    val preferentialMoney: String? = null,

    @field:SerializedName("num")
    val num: Int? = null,

    @field:SerializedName("orderNum")
    val orderNum: String? = null,

    @field:SerializedName("salesmanInfo")
    val salesmanInfo: List<SalesmanInfoItem>? = null,

    @field:SerializedName("remark")
    val remark: String? = null,

    @field:SerializedName("retailMoney")
    val retailMoney: String? = null,

    @field:SerializedName("buyerInfo")
    val buyerInfo: BuyerInfo? = null,

    @field:SerializedName("preferentialType")
    val preferentialType: Int? = null,

    @field:SerializedName("createTime")
    val createTime: String? = null,

    @field:SerializedName("creater")
    val creater: Creater? = null,

    @field:SerializedName("payment")
    val payment: List<PaymentItem>? = null,

    @field:SerializedName("storeName")
    val storeName: String? = null,

    @field:SerializedName("id")
    val id: Int? = null,

    @field:SerializedName("status")
    val status: Int? = null,

    @field:SerializedName("discount")
    val discount: Double? = null,

    @field:SerializedName("discountMoney")
    val discountMoney: String? = null,

    @field:SerializedName("eraseMoney")
    val eraseMoney: String? = null,

    @field:SerializedName("productPreferentialMoney")
    val productPreferentialMoney: String? = null

)
