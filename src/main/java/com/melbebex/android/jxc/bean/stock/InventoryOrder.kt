/*
 * Holds one stocktake order as Gson reads it from JSON, and is the element type of the records
 * list in InventoryHistoryInfo. Every property is nullable and defaults to null, so keys missing
 * from the response leave the property null, and callers must handle null for any count, amount,
 * time or user field.
 */
package com.melbebex.android.jxc.bean.stock

import com.google.gson.annotations.SerializedName

/**
 * Gson takes the JSON key from each SerializedName string, not from the property name, so renaming
 * a property keeps the wire format while editing an annotation string changes which key gets read.
 */
data class InventoryOrder(
    @SerializedName("lossMoney")
    val lossMoney: Double? = null, //损失价值
    @SerializedName("lossQty")
    val lossQty: Int? = null, //损失数量
    @SerializedName("preStockQty")
    val preStockQty: Int? = null,//盘前数量
    @SerializedName("surplusMoney")
    val surplusMoney: Double? = null,//溢余价值
    @SerializedName("goodsSkuQty")
    val goodsSkuQty: Int? = null,//sku总数
    @SerializedName("updateUser")
    val updateUser: String? = null,//修改人
    @SerializedName("updateUserName")
    val updateUserName: String? = null,//修改人名称
    @SerializedName("billCode")
    val billCode: String? = null, //盘点单号
    @SerializedName("updateTime")
    val updateTime: String? = null, //修改时间
    @SerializedName("storeId")
    val storeId: String? = null,
    @SerializedName("articleNumber")
    val articleNumber: String? = null, //商品货号
    @SerializedName("createTime")
    val createTime: String? = null, //创建时间
    @SerializedName("imageUrl")
    val imageUrl: String? = null,
    @SerializedName("afterStockQty")
    val afterStockQty: Int? = null, //盘后库存
    @SerializedName("tenantId")
    val tenantId: String? = null, //租户id
    @SerializedName("goodsSpuQty")
    val goodsSpuQty: Int? = null, //spu总数
    @SerializedName("createUser")
    val createUser: String? = null, //创建人
    @SerializedName("createUserName")
    val createUserName: String? = null, //创建人名称
    @SerializedName("surplusQty")
    val surplusQty: Int? = null, //SKU盈余数量
    @SerializedName("id")
    val id: String? = null, //唯一标识
    @SerializedName("goodsName")
    val goodsName: String? = null, //商品名称
    @SerializedName("isDel")
    val isDel: Int? = null, //删除标识
    @SerializedName("remarks")
    val remarks: String? = null
)
