/*
 * Holds stock totals read from JSON; each nullable field stays null when its key is absent.
 */
package com.melbebex.jxcapp.jxc.bean.stock

import e.g.b.q.SerializedName

data class StockCountInfo(

    @SerializedName("costPriceCount")
    val costPriceCount: Double? = null,//商品成本总价
    @SerializedName("alertCount")
    val alertCount: Int? = null,//预警商品数量
    @SerializedName("stockCount")
    val stockCount: Int? = null//商品总库存
)
