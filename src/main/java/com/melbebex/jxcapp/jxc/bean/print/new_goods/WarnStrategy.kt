/*
 * Carries a low and an upper warning threshold as nullable Ints, null when absent.
 */
package com.melbebex.jxcapp.jxc.bean.print.new_goods

import com.google.gson.annotations.SerializedName

public data class WarnStrategy(

		@SerializedName("lowWarn")
		val lowWarn: Int? = null,

		@SerializedName("upWarn")
		val upWarn: Int? = null
		)
