/*
 * Holds one payment line read by Gson, pairing a pay type, its id and name with the amount paid,
 * which is kept as text.
 */
package com.melbebex.jxcapp.jxc.bean.cash.sales

import com.google.gson.annotations.SerializedName

data class PaymentItem(
    @SerializedName("payType")
    val payType: Int? = null,
    @SerializedName("realPay")
    val realPay: String? = null,
    @SerializedName("payTypeId")
    val payTypeId: Long? = null,
    @SerializedName("payTypeName")
    val payTypeName: String? = null
)
