package com.melbebex.android.jxc.bean.stock

import com.google.gson.annotations.SerializedName as c_2

/**
 * 盘点历史记录
 **/
data class InventoryHistoryInfo(
    @c_2("current")
    val current: Int? = null, //当前页
    @c_2("total")
    val total: Int? = null, //盘点总数
    @c_2("pages")
    val pages: Int? = null, //总页面
    @c_2("size")
    val size: Int? = null, //当页总数
    @c_2("records")
    val records: MutableList<InventoryOrder?>? = null, //数据记录
)
