package com.melbebex.android.jxc.bean.stock

import com.google.gson.annotations.SerializedName as c_2

/**
 * One inventory record, held in InventoryHistoryInfo.records, whose entries may themselves be
 * null. Every field is nullable with a null default, so a missing key leaves that field null, and
 * callers must handle null before doing arithmetic on quantities or money.
 */
data class InventoryOrder(
    @c_2("lossMoney")
    val lossMoney: Double? = null, //损失价值
    @c_2("lossQty")
    val lossQty: Int? = null, //损失数量
    @c_2("preStockQty")
    val preStockQty: Int? = null,//盘前数量
    @c_2("surplusMoney")
    val surplusMoney: Double? = null,//溢余价值
    @c_2("goodsSkuQty")
    val goodsSkuQty: Int? = null,//sku总数
    @c_2("updateUser")
    val updateUser: String? = null,//修改人
    @c_2("updateUserName")
    val updateUserName: String? = null,//修改人名称
    @c_2("billCode")
    val billCode: String? = null, //盘点单号
    @c_2("updateTime")
    val updateTime: String? = null, //修改时间
    @c_2("storeId")
    val storeId: String? = null,
    @c_2("articleNumber")
    val articleNumber: String? = null, //商品货号
    @c_2("createTime")
    val createTime: String? = null, //创建时间
    @c_2("imageUrl")
    val imageUrl: String? = null,
    @c_2("afterStockQty")
    val afterStockQty: Int? = null, //盘后库存
    @c_2("tenantId")
    val tenantId: String? = null, //租户id
    @c_2("goodsSpuQty")
    val goodsSpuQty: Int? = null, //spu总数
    @c_2("createUser")
    val createUser: String? = null, //创建人
    @c_2("createUserName")
    val createUserName: String? = null, //创建人名称
    @c_2("surplusQty")
    val surplusQty: Int? = null, //SKU盈余数量
    @c_2("id")
    val id: String? = null, //唯一标识
    @c_2("goodsName")
    val goodsName: String? = null, //商品名称
    @c_2("isDel")
    val isDel: Int? = null, //删除标识
    @c_2("remarks")
    val remarks: String? = null
)
