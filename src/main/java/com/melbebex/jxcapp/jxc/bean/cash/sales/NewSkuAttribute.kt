/*
 * Holds one SKU attribute read by Gson: the attribute's name and ids plus its value strings, where
 * the list and each entry may be null.
 */
package com.melbebex.jxcapp.jxc.bean.cash.sales

import com.google.gson.annotations.SerializedName

data class NewSkuAttribute(
    @SerializedName("attributeNameId")
    val attributeNameId: Int? = null,
    @SerializedName("values")
    val values: List<String?>? = null,
    @SerializedName("attributeName")
    val attributeName: String? = null,
    @SerializedName("categoryAttributeNameId")
    val categoryAttributeNameId: Int? = null
)
