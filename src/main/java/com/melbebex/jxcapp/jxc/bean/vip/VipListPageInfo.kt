/*
 * Carries one page of a paged member query: its page counters plus that page's member records.
 */
package com.melbebex.jxcapp.jxc.bean.vip

import com.google.gson.annotations.SerializedName

/**
 * Both records and the counters may be null.
 */
data class VipListPageInfo(

    // 当前页号
    @SerializedName("current")
    val current: Int? = null,

    // 总条数
    @SerializedName("total")
    val total: Int? = null,

    // 总页数
    @SerializedName("pages")
    val pages: Int? = null,

    // 每页条数
    @SerializedName("size")
    val size: Int? = null,

    // 会员列表
    @SerializedName("records")
    val records: List<VipListItem>? = null
)
