/*
 * Holds one goods line of a sales order for printing, filled by Gson from JSON whose keys differ
 * from the Kotlin property names.
 */
package com.melbebex.android.jxc.bean.sales

import com.google.gson.annotations.SerializedName

/**
 * All properties default to null, so any key absent from the JSON leaves its property null.
 */
data class SalesOrderPrintGoodsSku(
    @SerializedName("goodsTransactionPrice")
    var skuOrderSaleprice: Double? = null, //销售单价
    @SerializedName("propstring")
    var propstring: String? = null, //sku属性值
    @SerializedName("singleGoodsTransactionMoney")
    var orderdetailDealmoney: Double? = null, //金额
    @SerializedName("id")
    var id: String? = null, //详情id
    @SerializedName("transQty")
    var saleQty: Int? = null, //销售数量
    @SerializedName("goodsName")
    var goodsName: String? = null //商品名称

)
