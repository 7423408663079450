/*
 * Holds one sales return record as read-only nullable values that default to null, so a record can
 * be built from partial data.
 */
package com.melbebex.jxcapp.jxc.bean.sales

import e.g.b.q.c_2

/**
 * Unlike SalesOrderPrintGoodsSku, every property is val and each c_2 key matches its property
 * name; equality and copy cover all fifteen fields.
 */
data class SalesReturnOrder(
        @c_2("goodsTransactionPrice") val goodsTransactionPrice: Double? = null,
        @c_2("orderTransactionMoney") val orderTransactionMoney: Double? = null,
        @c_2("articleNumber") val articleNumber: String? = null,
        @c_2("createTime") val createTime: String? = null,
        @c_2("orderSkuQty") val orderSkuQty: Int? = null,
        @c_2("transQty") val transQty: Int? = null,
        @c_2("imageUrl") val imageUrl: String? = null,
        @c_2("orderCode") val orderCode: String? = null,
        @c_2("goodsCode") val goodsCode: String? = null,
        @c_2("id") val id: String? = null,
        @c_2("barcode") val barcode: String? = null,
        @c_2("goodsName") val goodsName: String? = null,
        @c_2("memberId") val memberId: String? = null,
        @c_2("nickName") val nickName: String? = null,
        @c_2("status") val status: Int? = null
)
