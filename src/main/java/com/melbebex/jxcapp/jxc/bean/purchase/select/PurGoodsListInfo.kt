/*
 * Gson fills both nullable fields from the keys list and changeGoodsCount; absent keys stay null.
 */
package com.melbebex.jxcapp.jxc.bean.purchase.select

import com.google.gson.annotations.SerializedName

data class PurGoodsListInfo(
    @SerializedName("list")
    val list: PurGoods? = null,
    @SerializedName("changeGoodsCount")
    val changeGoodsCount: Int? = null
)
