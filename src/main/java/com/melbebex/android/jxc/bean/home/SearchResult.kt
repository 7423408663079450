/*
 * Gson model of one page of SearchResultItem records with Int fields current, total, pages and
 * size, all nullable. Records is a MutableList, so callers can change the parsed list in place.
 */
package com.melbebex.android.jxc.bean.home

import com.google.gson.annotations.SerializedName

data class SearchResult(
    @SerializedName("current")
    val current: Int? = null,
    @SerializedName("total")
    val total: Int? = null,
    @SerializedName("pages")
    val pages: Int? = null,
    @SerializedName("size")
    val size: Int? = null,
    @SerializedName("records")
    val records: MutableList<SearchResultItem>? = null
)
