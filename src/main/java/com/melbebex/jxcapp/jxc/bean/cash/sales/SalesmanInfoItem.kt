/*
 * Holds one salesperson entry from JSON; salesmanId is a Long, and every field defaults to null.
 */
package com.melbebex.jxcapp.jxc.bean.cash.sales

import com.google.gson.annotations.SerializedName

data class SalesmanInfoItem(

    @field:SerializedName("salesmanName")
    val salesmanName: String? = null,

    @field:SerializedName("salesmanId")
    val salesmanId: Long? = null,

    @field:SerializedName("staffNum")
    val staffNum: String? = null
)
