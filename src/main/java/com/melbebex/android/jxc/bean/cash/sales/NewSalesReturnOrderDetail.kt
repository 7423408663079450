package com.melbebex.android.jxc.bean.cash.sales

import com.google.gson.annotations.SerializedName as c_2

//新-销退单据详情
data class NewSalesReturnOrderDetail(
          @c_2("refundState")
          val refundState: String? = null,
          @c_2("productModel")
          val productModel: List<ReturnProductModelItem>? = null,
          @c_2("realPay")
          val realPay: String? = null,
          @c_2("preferentialMoney")
          val preferentialMoney: String? = null,
          @c_2("num")
          val num: Int? = null,
          @c_2("orderNumRef")
          val orderNumRef: String? = null,
          @c_2("orderNum")
          val orderNum: String? = null,
          @c_2("salesmanInfo")
          val salesmanInfo: List<SalesmanInfoItem>? = null,
          @c_2("remark")
          val remark: String? = null,
          @c_2("refundMoney")
          val refundMoney: String? = null,
          @c_2("retailMoney")
          val retailMoney: String? = null,
          @c_2("buyerInfo")
          val buyerInfo: BuyerInfo? = null,
          @c_2("preferentialType")
          val preferentialType: Int? = null,
          @c_2("orderIdRef")
          val orderIdRef: String? = null,
          @c_2("createTime")
          val createTime: String? = null,
          @c_2("creater")
          val creater: Creater? = null,
          @c_2("payment")
          val payment: List<PaymentItem?>? = null,
          @c_2("storeName")
          val storeName: String? = null,
          @c_2("id")
          val id: Int? = null,
          @c_2("status")
          val status: Int? = null
)
