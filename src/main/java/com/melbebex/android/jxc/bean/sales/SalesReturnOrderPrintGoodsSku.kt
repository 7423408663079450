package com.melbebex.android.jxc.bean.sales

import com.google.gson.annotations.SerializedName as JsonKey

/**
 * description  销售退货单打印 商品sku数据类
 */
data class SalesReturnOrderPrintGoodsSku(
    /**
     * 商品成交单价
     */
    @JsonKey("goodsTransactionPrice")
    var skuOrderSaleprice: Double? = null,
    /**
     *规格值
     */
    @JsonKey("propstring")
    var propstring: String? = null,
    /**
     *商品单品总成交金额
     */
    @JsonKey("singleGoodsTransactionMoney")
    var orderdetailDealmoney: Double? = null,
    /**
     * 商品id
     */
    @JsonKey("id")
    var id: String? = null,
    /**
     * 数量
     */
    @JsonKey("transQty")
    var saleQty: Int? = null,
    /**
     *商品名称
     */
    @JsonKey("goodsName")
    var goodsName: String? = null
)
