/*
 * Sends a chosen salesperson's id and name under Gson's field names; both may be null.
 */
package com.melbebex.jxcapp.jxc.bean.sales

import com.google.gson.annotations.SerializedName

data class UserParam(@SerializedName("salesmanId") val salesmanId: String? = null,
                     @SerializedName("salesmanName") val salesmanName: String? = null)
