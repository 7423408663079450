package com.melbebex.jxcapp.jxc.bean.home

import e.g.b.q.c_2

/**
 * 首页搜索 数据
 *
 * @property current Int? 当前页码
 * @property total Int? 总记录数
 * @property pages Int? 分页列表总页数
 * @property size Int? 每页条数
 * @property records [List<SearchResultItem>?] 搜索列表
 */
data class SearchResult(
    @c_2("current")
    val current: Int? = null,
    @c_2("total")
    val total: Int? = null,
    @c_2("pages")
    val pages: Int? = null,
    @c_2("size")
    val size: Int? = null,
    @c_2("records")
    val records: List<SearchResultItem>? = null
)
