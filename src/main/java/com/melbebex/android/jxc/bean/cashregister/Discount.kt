package com.melbebex.android.jxc.bean.cashregister

import com.google.gson.annotations.SerializedName as c_2

/**
 * Property V is tagged "v"; every field may be null.
 */
data class Discount(

	@field:c_2("v")
	val V: Double? = null,

	@field:c_2("plc")
	val plc: String? = null,

	@field:c_2("key")
	val key: String? = null
)
