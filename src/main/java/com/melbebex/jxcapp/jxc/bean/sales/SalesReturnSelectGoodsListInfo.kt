/*
 * Pairs a paged list of return goods with a changeGoodsCount; Gson leaves either one null when it
 * is absent.
 */
package com.melbebex.jxcapp.jxc.bean.sales

import com.google.gson.annotations.SerializedName

data class SalesReturnSelectGoodsListInfo(@SerializedName("list") val list: SalesReturnSelectGoodsList? = null,
                                          @SerializedName("changeGoodsCount") val changeGoodsCount: Int? = null)
