package com.melbebex.android.jxc.bean.order

import com.melbebex.android.jxc.bean.cash.sales.Creater
import com.melbebex.android.jxc.bean.cash.sales.PaymentItem
import com.google.gson.annotations.SerializedName

/**
 * 采购退货单详情(新的详情)
 */
data class NewPurchaseReturnOrderDetail(

	@field:SerializedName("refundState")
	val refundState: String? = null,

	@field:SerializedName("productModel")
	val productModel: List<PurchaseReturnProductModelItem>? = null,

	@field:SerializedName("num")
	val num: Int? = null,

	@field:SerializedName("orderNumRef")
	val orderNumRef: String? = null,

	@field:SerializedName("totalMoney")
	val totalMoney: String? = null,

	@field:SerializedName("orderNum")
	val orderNum: String? = null,

	@field:SerializedName("remark")
	val remark: String? = null,

	@field:SerializedName("supplierInfo")
	val supplierInfo: SupplierInfo? = null,

	@field:SerializedName("orderIdRef")
	val orderIdRef: String? = null,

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
	val status: Int? = null
)
