package com.melbebex.android.jxc.bean.sales

import com.google.gson.annotations.SerializedName

/**
 * 销售退货单打印信息
 */
data class SalesReturnOrderPrintInfo(
        @SerializedName("accountName") var accountName: String? = null,
        @SerializedName("channel") var channel: Int? = null,
        @SerializedName("createUserName") var createUserName: String? = null,
        @SerializedName("remark") var remark: String? = null,
        @SerializedName("orderOriginId") var orderOriginId: Any? = null,
        @SerializedName("transTypeId") var transTypeId: String? = null,
        @SerializedName("storeName") var storeName: String? = null,
        @SerializedName("id") var id: String? = null,
        @SerializedName("salesmenName") var salesmenName: String? = null,
        @SerializedName("orderOriginCode") var orderOriginCode: String? = null,
        @SerializedName("updateUserName") var updateUserName: String? = null,
        @SerializedName("printOrderSkuInfos") var printOrderSkuInfos: List<SalesReturnOrderPrintGoodsSku>? = null,
        @SerializedName("updateUser") var updateUser: String? = null,
        @SerializedName("updateTime") var updateTime: String? = null,
        @SerializedName("storeId") var storeId: String? = null,
        @SerializedName("version") var version: Any? = null,
        @SerializedName("orderTransactionMoney") var orderTransactionMoney: Double? = null,
        @SerializedName("accountId") var accountId: String? = null,
        @SerializedName("createTime") var createTime: String? = null,
        @SerializedName("orderSkuQty") var orderSkuQty: Int? = null,
        @SerializedName("orderSpuQty") var orderSpuQty: Int? = null,
        @SerializedName("tenantId") var tenantId: String? = null,
        @SerializedName("createUser") var createUser: String? = null,
        @SerializedName("orderCode") var orderCode: String? = null,
        @SerializedName("isDel") var isDel: Int? = null,
        @SerializedName("printTime") var printTime: String? = null,
        @SerializedName("status") var status: Int? = null)
