package com.melbebex.android.jxc.bean.stock

import com.google.gson.annotations.SerializedName

/**
 * 盘点历史记录
 **/
data class InventoryHistoryInfo(
    @SerializedName("current")
    val current: Int? = null, //当前页
    @SerializedName("total")
    val total: Int? = null, //盘点总数
    @SerializedName("pages")
    val pages: Int? = null, //总页面
    @SerializedName("size")
    val size: Int? = null, //当页总数
    @SerializedName("records")
    val records: MutableList<InventoryOrder?>? = null, //数据记录
)
