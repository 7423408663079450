package com.melbebex.android.jxc.bean.cash.sales

import com.google.gson.annotations.SerializedName as c_2

/**
 * salesmanId is a Long; all three fields may be null.
 */
data class SalesmanInfoItem(
    @c_2("salesmanName")
    val salesmanName: String? = null,
    @c_2("salesmanId")
    val salesmanId: Long? = null,
    @c_2("staffNum")
    val staffNum: String? = null
)
