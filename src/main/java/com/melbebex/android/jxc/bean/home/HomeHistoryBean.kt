package com.melbebex.android.jxc.bean.home

import com.google.gson.annotations.SerializedName as c_2

/**
 * The only field defaults to null, so an instance can exist without any search text.
 */
data class HomeHistoryBean(
    @c_2("searchContext")
    val searchContext: String? = null
)
