/*
 * Holds one payment entry read by Gson: a pay type code, its id and name, and the amount paid kept
 * as a string.
 */
package com.melbebex.android.jxc.bean.cash.sales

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
