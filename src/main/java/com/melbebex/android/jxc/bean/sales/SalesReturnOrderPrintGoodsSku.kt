package com.melbebex.android.jxc.bean.sales

import com.google.gson.annotations.SerializedName

/**
 * description  销售退货单打印 商品sku数据类
 */
data class SalesReturnOrderPrintGoodsSku(
    /**
     * 商品成交单价
     */
    @SerializedName("goodsTransactionPrice")
    var skuOrderSaleprice: Double? = null,
    /**
     *规格值
     */
    @SerializedName("propstring")
    var propstring: String? = null,
    /**
     *商品单品总成交金额
     */
    @SerializedName("singleGoodsTransactionMoney")
    var orderdetailDealmoney: Double? = null,
    /**
     * 商品id
     */
    @SerializedName("id")
    var id: String? = null,
    /**
     * 数量
     */
    @SerializedName("transQty")
    var saleQty: Int? = null,
    /**
     *商品名称
     */
    @SerializedName("goodsName")
    var goodsName: String? = null
)
