/*
 * Holds one pending sales order as parsed from JSON with Gson: its totals, discounts, counts,
 * creator and updater, and its goods lines as a nested list of PendingOrderGoods. The class has no
 * logic, so callers only read its properties after parsing.
 */
package com.melbebex.jxcapp.jxc.bean.sales

import com.google.gson.annotations.SerializedName

/**
 * Every property is nullable and defaults to null, so Kotlin also generates a no-argument
 * constructor that Gson can use. A key missing from the JSON then stays null rather than failing,
 * and callers must null-check every field before use. Each SerializedName repeats its property
 * name, so renaming a property leaves its JSON key unchanged. As a data class, equals and copy
 * cover all fields, and the goods list is compared by content.
 */
data class PendingOrderInfo (
    @SerializedName("accountName")
    val accountName: String? = null ,
    @SerializedName("channel")
    val channel: Int? = null ,
    @SerializedName("createUserName")
    val createUserName: String? = null ,
    @SerializedName("remark")
    val remark: String? = null ,
    @SerializedName("cancelledSaleOrderGoodsVo")
    val cancelledSaleOrderGoodsVo: List<PendingOrderGoods>? = null ,
    @SerializedName("orderRetailMoney")
    val orderRetailMoney: Double? = null ,
    @SerializedName("transTypeId")
    val transTypeId: String? = null ,
    @SerializedName("id")
    val id: String? = null ,
    @SerializedName("updateUserName")
    val updateUserName: String? = null ,
    @SerializedName("updateUser")
    val updateUser: String? = null ,
    @SerializedName("updateTime")
    val updateTime: String? = null ,
    @SerializedName("orderPreferentialType")
    val orderPreferentialType: Int? = null ,
    @SerializedName("storeId")
    val storeId: String? = null ,
    @SerializedName("version")
    val version: String? = null ,
    @SerializedName("orderTransactionMoney")
    val orderTransactionMoney: Double? = null ,
    @SerializedName("accountId")
    val accountId: String? = null ,
    @SerializedName("createTime")
    val createTime: String? = null ,
    @SerializedName("orderSkuQty")
    val orderSkuQty: Int? = null ,
    @SerializedName("orderSpuQty")
    val orderSpuQty: Int? = null ,
    @SerializedName("orderDiscount")
    val orderDiscount: Double? = null ,
    @SerializedName("orderDiscountMoney")
    val orderDiscountMoney: Double? = null ,
    @SerializedName("tenantId")
    val tenantId: String? = null ,
    @SerializedName("orderEraseMoney")
    val orderEraseMoney: Double? = null ,
    @SerializedName("createUser")
    val createUser: String? = null ,
    @SerializedName("orderCode")
    val orderCode: String? = null ,
    @SerializedName("isDel")
    val isDel: Int? = null ,
    @SerializedName("salesmen")
    val salesmen: String? = null ,
    @SerializedName("memberId")
    val memberId: String? = null ,
    @SerializedName("nickName")
    val nickName: String? = null ,
    @SerializedName("status")
    val status: Int? = null
)
