/*
 * Holds the selected goods and the changed-goods count read by Gson; absent JSON keys leave fields
 * null.
 */
package com.melbebex.android.jxc.bean.purchase.select

import com.google.gson.annotations.SerializedName

data class PurGoodsListInfo(
    // 选中货品列表
    @SerializedName("list")
    val list: PurGoods? = null,
    // 变更个数
    @SerializedName("changeGoodsCount")
    val changeGoodsCount: Int? = null
)
