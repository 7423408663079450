/*
 * Holds one named attribute and its list of string values as decoded by Gson, with every property
 * null when its key is absent.
 */
package com.melbebex.jxcapp.jxc.bean.print.new_goods

import com.google.gson.annotations.SerializedName

data class NewProp(

	@field:SerializedName("attributeNameId")
	val attributeNameId: String? = null,

	@field:SerializedName("values")
	val values: List<String?>? = null,

	@field:SerializedName("attributeName")
	val attributeName: String? = null,

	@field:SerializedName("categoryAttributeNameId")
	val categoryAttributeNameId: String? = null
)
