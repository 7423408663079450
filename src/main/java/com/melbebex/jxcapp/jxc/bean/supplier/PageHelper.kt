package com.melbebex.jxcapp.jxc.bean.supplier

/**
 * 分页
 * current 当前页
 * pages 总页数
 * records 分页数据
 * size 每页数量
 * total 总数
 */
class PageHelper<U>(
    val current: Int,
    val pages: Int,
    val records: List<U>,
    val size: Int,
    val total: Int
)
