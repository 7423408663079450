/*
 * Holds a salesperson's name and id as Gson maps them; either may be null.
 */
package com.melbebex.jxcapp.jxc.bean.sales

import com.google.gson.annotations.SerializedName

data class Salesman(
        @SerializedName("salesmanName") val salesmanName: String? = null,
        @SerializedName("salesmanId") val salesmanId: String? = null
)
