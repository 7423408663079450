package com.melbebex.android.jxc.bean.vip

import com.google.gson.annotations.SerializedName

/**
 * @Description 会员列表详情
 */
data class VipListPageInfo(
    @SerializedName("current")
    val current: Int? = null,
    @SerializedName("total")
    val total: Int? = null,
    @SerializedName("pages")
    val pages: Int? = null,
    @SerializedName("size")
    val size: Int? = null,
    @SerializedName("records")
    val records: List<VipListItem>? = null
)
