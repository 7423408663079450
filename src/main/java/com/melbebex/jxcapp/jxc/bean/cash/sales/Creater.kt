/*
 * Gson model mapping three creator JSON keys to nullable fields; absent keys stay null.
 */
package com.melbebex.jxcapp.jxc.bean.cash.sales

import com.google.gson.annotations.SerializedName

data class Creater(

	@field:SerializedName("createUserId")
	val createUserId: Long? = null,

	@field:SerializedName("createUserName")
	val createUserName: String? = null,

	@field:SerializedName("staffNum")
	val staffNum: String? = null
)
