/*
 * Models a JSON payload for printing a sales order as a Gson-mapped data class, with each property
 * bound by @SerializedName to the key of the same name and printOrderSkuInfos holding a nested
 * list of SalesOrderPrintGoodsSku objects.
 */
package com.melbebex.jxcapp.jxc.bean.sales

import com.google.gson.annotations.SerializedName

/**
 * Every property is a nullable var defaulting to null, so Kotlin also generates a no-argument
 * constructor that Gson can use, leaving any key absent from the JSON at null; callers must
 * null-check each field before use. Renaming a property keeps the mapping, while editing an
 * annotation string changes the key read. Money amounts are Doubles, so their sums carry
 * floating-point rounding.
 */
data class SalesOrderPrintInfo (


	@SerializedName("preferentialMoney") var preferentialMoney : Double? = null,
	@SerializedName("channel") var channel : Int? = null,
	@SerializedName("orderRetailMoney") var orderRetailMoney : Double? = null,
	@SerializedName("detailTotalMoney") var detailTotalMoney : Double? = null,
	@SerializedName("transTypeId") var transTypeId : String? = null,
	@SerializedName("salesmenName") var salesmenName : String? = null,
	@SerializedName("updateUserName") var updateUserName : String? = null,
	@SerializedName("updateUser") var updateUser : String? = null,
	@SerializedName("updateTime") var updateTime : String? = null,
	@SerializedName("orderPreferentialType") var orderPreferentialType : Int? = null,
	@SerializedName("version") var version : String? = null,
	@SerializedName("orderTransactionMoney") var orderTransactionMoney : Double? = null,
	@SerializedName("accountId") var accountId : String? = null,
	@SerializedName("orderSkuQty") var orderSkuQty : Int? = null,
	@SerializedName("orderSpuQty") var orderSpuQty : Int? = null,
	@SerializedName("orderDiscountMoney") var orderDiscountMoney : Double? = null,
	@SerializedName("tenantId") var tenantId : String? = null,
	@SerializedName("orderEraseMoney") var orderEraseMoney : Double? = null,
	@SerializedName("createUser") var createUser : String? = null,
	@SerializedName("isDel") var isDel : Int? = null,
	@SerializedName("salesmen") var salesmen : String? = null,
	@SerializedName("status") var status : Int? = null,
	@SerializedName("accountName") var accountName : String? = null,
	@SerializedName("createUserName") var createUserName : String? = null,
	@SerializedName("remark") var remark : String? = null,
	@SerializedName("storeName") var storeName : String? = null,
	@SerializedName("id") var id : String? = null,
	@SerializedName("printOrderSkuInfos") var printOrderSkuInfos : List<SalesOrderPrintGoodsSku>? = null,
	@SerializedName("storeId") var storeId : String? = null,
	@SerializedName("createTime") var createTime : String? = null,
	@SerializedName("orderDiscount") var orderDiscount : Double? = null,
	@SerializedName("orderCode") var orderCode : String? = null,
	@SerializedName("printTime") var printTime : String? = null
)
