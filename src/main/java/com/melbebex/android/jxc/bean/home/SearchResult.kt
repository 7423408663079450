package com.melbebex.android.jxc.bean.home

import com.google.gson.annotations.SerializedName as c_2

/**
 * Every paging field may be null; records is a MutableList, so holders can change it in place.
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
    val records: MutableList<SearchResultItem>? = null
)
