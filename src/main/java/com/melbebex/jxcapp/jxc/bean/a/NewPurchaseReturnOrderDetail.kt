package com.melbebex.jxcapp.jxc.bean.a

import com.melbebex.jxcapp.jxc.bean.cash.sales.Creater
import com.melbebex.jxcapp.jxc.bean.cash.sales.PaymentItem
import com.google.gson.annotations.SerializedName

/**
 * 采购退货单详情 response
 */
data class NewPurchaseReturnOrderDetail(
        @SerializedName("refundState")
        val refundState: String? = null,
        @SerializedName("productModel")
        val productModel: List<PurchaseReturnProductModelItem?>? = null,
        @SerializedName("num")
        val num: Int? = null,
        @SerializedName("orderNumRef")
        val orderNumRef: String? = null,
        @SerializedName("totalMoney")
        val totalMoney: String? = null,
        @SerializedName("orderNum")
        val orderNum: String? = null,
        @SerializedName("remark")
        val remark: String? = null,
        @SerializedName("supplierInfo")
        val supplierInfo: SupplierInfo? = null,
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
