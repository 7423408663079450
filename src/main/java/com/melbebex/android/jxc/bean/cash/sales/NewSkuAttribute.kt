package com.melbebex.android.jxc.bean.cash.sales

import com.google.gson.annotations.SerializedName as c_2

/**
 * Every field is nullable and defaults to null, so callers must null-check before use.
 */
data class NewSkuAttribute(
          @c_2("attributeNameId")
          val attributeNameId: Int? = null,
          @c_2("values")
          val values: List<String>? = null,
          @c_2("attributeName")
          val attributeName: String? = null,
          @c_2("categoryAttributeNameId")
          val categoryAttributeNameId: Int? = null
)
