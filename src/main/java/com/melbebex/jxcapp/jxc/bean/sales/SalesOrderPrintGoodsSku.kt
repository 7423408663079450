/*
 * Holds one goods line of a printed sales order, with every field nullable and defaulting to null;
 * several keys given to c_2 differ from their property names, such as transQty for saleQty.
 */
package com.melbebex.jxcapp.jxc.bean.sales

import e.g.b.q.c_2

data class SalesOrderPrintGoodsSku(
    @c_2("goodsTransactionPrice") var skuOrderSaleprice: Double? = null,
    @c_2("propstring") var propstring: String? = null,
    @c_2("singleGoodsTransactionMoney") var orderdetailDealmoney: Double? = null,
    @c_2("id") var id: String? = null,
    @c_2("transQty") var saleQty: Int? = null,
    @c_2("goodsName") var goodsName: String? = null,
)
