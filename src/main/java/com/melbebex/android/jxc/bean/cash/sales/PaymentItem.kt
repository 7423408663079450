package com.melbebex.android.jxc.bean.cash.sales

import com.google.gson.annotations.SerializedName as c_2

/**
 * Every field may be null; realPay is held as text, not a number.
 */
data class PaymentItem(
          @c_2("payType")
          val payType: Int? = null,
          @c_2("realPay")
          val realPay: String? = null,
          @c_2("payTypeId")
          val payTypeId: Long? = null,
          @c_2("payTypeName")
          val payTypeName: String? = null
)
