/*
 * Holds one SKU attribute read by Gson: its name, two ids and a list of value strings, with any
 * missing JSON key left null.
 */
package com.melbebex.android.jxc.bean.cash.sales

import com.google.gson.annotations.SerializedName

data class NewSkuAttribute(
          @SerializedName("attributeNameId")
          val attributeNameId: Int? = null,
          @SerializedName("values")
          val values: List<String>? = null,
          @SerializedName("attributeName")
          val attributeName: String? = null,
          @SerializedName("categoryAttributeNameId")
          val categoryAttributeNameId: Int? = null
)
