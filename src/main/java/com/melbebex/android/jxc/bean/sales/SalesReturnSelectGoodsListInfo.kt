/*
 * Wraps a goods page together with a count; Gson leaves either null when absent.
 */
package com.melbebex.android.jxc.bean.sales

import com.google.gson.annotations.SerializedName

data class SalesReturnSelectGoodsListInfo(
    @SerializedName("list")
    val list: SalesReturnSelectGoodsList? = null,
    @SerializedName("changeGoodsCount")
    val changeGoodsCount: Int? = null
)
