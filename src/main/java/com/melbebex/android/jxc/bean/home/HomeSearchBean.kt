package com.melbebex.android.jxc.bean.home

import com.google.gson.annotations.SerializedName as c_2

/**
 * Both fields default to null, so readers must check list and resultType before use.
 */
data class HomeSearchBean(
    @c_2("list")
    val list: SearchResult? = null,
    @c_2("resultType")
    val resultType: Int? = null
)
