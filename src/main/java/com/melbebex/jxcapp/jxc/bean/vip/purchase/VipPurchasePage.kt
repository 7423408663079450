package com.melbebex.jxcapp.jxc.bean.vip.purchase

import com.google.gson.annotations.SerializedName

/**
 * 会员购买历史页面
 */
data class VipPurchasePage(
    /**
     * 当前页
     */
    @SerializedName("current")
    val current: Int? = null,
    /**
     * 总数
     */
    @SerializedName("total")
    val total: Int? = null,
    /**
     * 页数
     */
    @SerializedName("pages")
    val pages: Int? = null,
    /**
     * 页条数
     */
    @SerializedName("size")
    val size: Int? = null,
    /**
     * 购买历史列表
     */
    @SerializedName("records")
    val records: List<VipPurchaseHis>? = null
)
