package com.melbebex.android.jxc.bean.cash.sales

import com.google.gson.annotations.SerializedName

//新-销退单据详情
data class NewSalesReturnOrderDetail(
          @SerializedName("refundState")
          val refundState: String? = null,
          @SerializedName("productModel")
          val productModel: List<ReturnProductModelItem>? = null,
          @SerializedName("realPay")
          val realPay: String? = null,
          @SerializedName("preferentialMoney")
          val preferentialMoney: String? = null,
          @SerializedName("num")
          val num: Int? = null,
          @SerializedName("orderNumRef")
          val orderNumRef: String? = null,
          @SerializedName("orderNum")
          val orderNum: String? = null,
          @SerializedName("salesmanInfo")
          val salesmanInfo: List<SalesmanInfoItem>? = null,
          @SerializedName("remark")
          val remark: String? = null,
          @SerializedName("refundMoney")
          val refundMoney: String? = null,
          @SerializedName("retailMoney")
          val retailMoney: String? = null,
          @SerializedName("buyerInfo")
          val buyerInfo: BuyerInfo? = null,
          @SerializedName("preferentialType")
          val preferentialType: Int? = null,
          @SerializedName("orderIdRef")
          val orderIdRef: String? = null,
          @SerializedName("createTime")
          val createTime: String? = null,
          @SerializedName("creater")
          val creater: Creater? = null,
          @SerializedName("payment")
          val payment: List<PaymentItem?>? = null,
          @SerializedName("storeName")
          val storeName: String? = null,
          @SerializedName("id")
          val id: Int? = null,
          @SerializedName("status")
          val status: Int? = null
)
