/*
 * Gson model with one searchContext string, null when the JSON omits it.
 */
package com.melbebex.android.jxc.bean.home

import com.google.gson.annotations.SerializedName

data class HomeHistoryBean(
    @SerializedName("searchContext")
    val searchContext: String? = null
)
