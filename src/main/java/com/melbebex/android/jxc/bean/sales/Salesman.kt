/*
 * Gson-mapped salesman name and id; both stay null when missing from the JSON.
 */
package com.melbebex.android.jxc.bean.sales

import com.google.gson.annotations.SerializedName

data class Salesman(
    @SerializedName("salesmanName")
    val salesmanName: String? = null,
    @SerializedName("salesmanId")
    val salesmanId: String? = null
)
