package com.melbebex.jxcapp.jxc.bean.home

import e.g.b.q.c_2

/**
 * 首页搜索
 *
 * @property resultType Int? 查询信息获取结果类型
 * @property list SearchResult? 数据
 */
data class HomeSearchBean(
    @c_2("list")
    val list: SearchResult? = null,
    @c_2("resultType")
    val resultType: Int? = null
)
