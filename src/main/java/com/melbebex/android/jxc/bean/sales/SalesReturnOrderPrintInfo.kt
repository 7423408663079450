package com.melbebex.android.jxc.bean.sales

import com.google.gson.annotations.SerializedName as JsonField

/**
 * 销售退货单打印信息
 */
data class SalesReturnOrderPrintInfo(
        @JsonField("accountName") var accountName: String? = null,
        @JsonField("channel") var channel: Int? = null,
        @JsonField("createUserName") var createUserName: String? = null,
        @JsonField("remark") var remark: String? = null,
        @JsonField("orderOriginId") var orderOriginId: Any? = null,
        @JsonField("transTypeId") var transTypeId: String? = null,
        @JsonField("storeName") var storeName: String? = null,
        @JsonField("id") var id: String? = null,
        @JsonField("salesmenName") var salesmenName: String? = null,
        @JsonField("orderOriginCode") var orderOriginCode: String? = null,
        @JsonField("updateUserName") var updateUserName: String? = null,
        @JsonField("printOrderSkuInfos") var printOrderSkuInfos: List<SalesReturnOrderPrintGoodsSku>? = null,
        @JsonField("updateUser") var updateUser: String? = null,
        @JsonField("updateTime") var updateTime: String? = null,
        @JsonField("storeId") var storeId: String? = null,
        @JsonField("version") var version: Any? = null,
        @JsonField("orderTransactionMoney") var orderTransactionMoney: Double? = null,
        @JsonField("accountId") var accountId: String? = null,
        @JsonField("createTime") var createTime: String? = null,
        @JsonField("orderSkuQty") var orderSkuQty: Int? = null,
        @JsonField("orderSpuQty") var orderSpuQty: Int? = null,
        @JsonField("tenantId") var tenantId: String? = null,
        @JsonField("createUser") var createUser: String? = null,
        @JsonField("orderCode") var orderCode: String? = null,
        @JsonField("isDel") var isDel: Int? = null,
        @JsonField("printTime") var printTime: String? = null,
        @JsonField("status") var status: Int? = null)
