/*
 * Maps one attribute entry from JSON through Gson: its name, its ids and its list of values. Every
 * field is nullable and defaults to null.
 */
package com.melbebex.android.jxc.bean.print.new_goods

import com.google.gson.annotations.SerializedName

data class NewProp(@SerializedName("attributeNameId") val attributeNameId: String? = null,

                   @SerializedName("values") val values: List<String>? = null,

                   @SerializedName("attributeName") val attributeName: String? = null,

                   @SerializedName("categoryAttributeNameId") val categoryAttributeNameId: String? = null)
