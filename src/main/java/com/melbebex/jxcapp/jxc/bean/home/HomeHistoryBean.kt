package com.melbebex.jxcapp.jxc.bean.home

import e.g.b.q.c_2

/**
 * 首页搜索历史列表
 */
data class HomeHistoryBean(
    @c_2("searchContext")
    val searchContext: String? = null//搜索历史
)
