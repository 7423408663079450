package com.melbebex.jxcapp.jxc.bean.sales

import com.google.gson.annotations.SerializedName

/**
 * @Description : 退货
 */
data class SalesReturnSelectGoodsList(@SerializedName("current") val current: Int? = null,
                                      @SerializedName("total") val total: Int? = null,
                                      @SerializedName("pages") val pages: Int? = null,
                                      @SerializedName("size") val size: Int? = null,
                                      @SerializedName("records") val records: List<SalesReturnSelectGoods>? = null)
