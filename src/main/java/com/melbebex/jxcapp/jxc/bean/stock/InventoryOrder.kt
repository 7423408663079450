/*
 * Holds a stock-count record decoded from JSON by Gson, with each property bound to its JSON key
 * by @SerializedName. Every property is nullable and defaults to null, so a missing key leaves
 * null rather than failing. Quantities are Int, money amounts Double, and the create/update times,
 * ids and isDel flag are kept exactly as sent, with no parsing or checks.
 */
package com.melbebex.jxcapp.jxc.bean.stock

import com.google.gson.annotations.SerializedName

/**
 * Since every constructor parameter has a default, Kotlin also emits a no-argument constructor,
 * which Gson can use to build the object. Being a data class, equals, hashCode and copy compare or
 * copy all properties, with no custom logic.
 */
data class InventoryOrder(
    @SerializedName("lossMoney")
    val lossMoney: Double? = null,
    @SerializedName("lossQty")
    val lossQty: Int? = null,
    @SerializedName("preStockQty")
    val preStockQty: Int? = null,
    @SerializedName("surplusMoney")
    val surplusMoney: Double? = null,
    @SerializedName("goodsSkuQty")
    val goodsSkuQty: Int? = null,
    @SerializedName("updateUser")
    val updateUser: String? = null,
    @SerializedName("updateUserName")
    val updateUserName: String? = null,
    @SerializedName("billCode")
    val billCode: String? = null,
    @SerializedName("updateTime")
    val updateTime: String? = null,
    @SerializedName("storeId")
    val storeId: String? = null,
    @SerializedName("articleNumber")
    val articleNumber: String? = null,
    @SerializedName("createTime")
    val createTime: String? = null,
    @SerializedName("imageUrl")
    val imageUrl: String? = null,
    @SerializedName("afterStockQty")
    val afterStockQty: Int? = null,
    @SerializedName("tenantId")
    val tenantId: String? = null,
    @SerializedName("goodsSpuQty")
    val goodsSpuQty: Int? = null,
    @SerializedName("createUser")
    val createUser: String? = null,
    @SerializedName("createUserName")
    val createUserName: String? = null,
    @SerializedName("surplusQty")
    val surplusQty: Int? = null,
    @SerializedName("id")
    val id: String? = null,
    @SerializedName("goodsName")
    val goodsName: String? = null,
    @SerializedName("isDel")
    val isDel: Int? = null,
    @SerializedName("remarks")
    val remarks: String? = null
)
