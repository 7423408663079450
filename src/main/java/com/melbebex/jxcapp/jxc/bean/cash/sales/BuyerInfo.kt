/*
 * Gson model of a buyer; absent JSON keys leave nickName and memberId null.
 */
package com.melbebex.jxcapp.jxc.bean.cash.sales

import com.google.gson.annotations.SerializedName

data class BuyerInfo(

	@field:SerializedName("nickName")
	val nickName: String? = null,

	@field:SerializedName("memberId")
	val memberId: Int? = null
)
