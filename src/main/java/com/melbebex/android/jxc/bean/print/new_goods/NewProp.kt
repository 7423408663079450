package com.melbebex.android.jxc.bean.print.new_goods

import com.google.gson.annotations.SerializedName as JsonName

/**
 * All fields default to null; attribute IDs are strings, not numbers.
 */
data class NewProp(@JsonName("attributeNameId") val attributeNameId: String? = null,

                   @JsonName("values") val values: List<String>? = null,

                   @JsonName("attributeName") val attributeName: String? = null,

                   @JsonName("categoryAttributeNameId") val categoryAttributeNameId: String? = null)
