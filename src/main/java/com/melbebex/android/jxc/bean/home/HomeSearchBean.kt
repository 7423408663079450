/*
 * Pairs a paged SearchResult, read from the list key, with a nullable Int resultType.
 */
package com.melbebex.android.jxc.bean.home

import com.google.gson.annotations.SerializedName

data class HomeSearchBean(
    @SerializedName("list")
    val list: SearchResult? = null,
    @SerializedName("resultType")
    val resultType: Int? = null
)
