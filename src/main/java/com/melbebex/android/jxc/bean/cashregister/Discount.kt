/*
 * Gson-mapped discount entry: property V reads the JSON key "v", and any absent key stays null.
 */
package com.melbebex.android.jxc.bean.cashregister

import com.google.gson.annotations.SerializedName

data class Discount(

	@field:SerializedName("v")
	val V: Double? = null,

	@field:SerializedName("plc")
	val plc: String? = null,

	@field:SerializedName("key")
	val key: String? = null
)
