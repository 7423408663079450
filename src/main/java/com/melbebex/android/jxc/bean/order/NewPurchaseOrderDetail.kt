/*
 * Holds a purchase order detail as read from JSON by Gson, with each property bound to the key
 * named in its SerializedName annotation. Every property is nullable and defaults to null, so a
 * key missing from the JSON leaves that property null.
 */
package com.melbebex.android.jxc.bean.order

import com.melbebex.android.jxc.bean.cash.sales.Creater
import com.melbebex.android.jxc.bean.cash.sales.PaymentItem
import com.google.gson.annotations.SerializedName

/**
 * Both list properties may be null, and so may any element inside them. Callers must check each
 * item before reading it.
 */
data class NewPurchaseOrderDetail(

	@field:SerializedName("refundState")
	val refundState: Int? = null,

	@field:SerializedName("productModel")
	val productModel: List<PurchaseProductModelItem?>? = null,

	@field:SerializedName("num")
	val num: Int? = null,

	@field:SerializedName("orderNumRef")
	val orderNumRef: String? = null,//关联单号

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
	val payment: List<PaymentItem?>? = null,

	@field:SerializedName("storeName")
	val storeName: String? = null,

	@field:SerializedName("id")
	val id: Int? = null,

	@field:SerializedName("status")
	val status: Int? = null
)
