/*
 * A Gson-mapped record naming one salesman, where absent keys leave fields null. Its salesmanId is
 * a Long, but staffNum is a String.
 */
package com.melbebex.android.jxc.bean.cash.sales

import com.google.gson.annotations.SerializedName

data class SalesmanInfoItem(
    @SerializedName("salesmanName")
    val salesmanName: String? = null,
    @SerializedName("salesmanId")
    val salesmanId: Long? = null,
    @SerializedName("staffNum")
    val staffNum: String? = null
)
