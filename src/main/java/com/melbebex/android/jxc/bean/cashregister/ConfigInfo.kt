/*
 * Holds a store's cash-register configuration as parsed from JSON by Gson. Each property maps one
 * JSON key through @SerializedName on its backing field, and every value is nullable, so a key
 * missing from the JSON simply leaves null.
 */
package com.melbebex.android.jxc.bean.cashregister

import com.google.gson.annotations.SerializedName

/**
 * Because every constructor parameter has a default, Kotlin also emits a no-argument constructor
 * that Gson can use. Flags, counts and times are kept as raw Int or String values, so callers must
 * check for null and interpret them themselves.
 */
data class ConfigInfo(

	@field:SerializedName("createUserId")
	val createUserId: String? = null,

	@field:SerializedName("updateUserId")
	val updateUserId: String? = null,

	@field:SerializedName("updateUserName")
	val updateUserName: String? = null,

	@field:SerializedName("discount")
	val discount: String? = null,

	@field:SerializedName("createUserName")
	val createUserName: String? = null,

	@field:SerializedName("stockWarn")
	val stockWarn: Int? = null,

	@field:SerializedName("updateTime")
	val updateTime: String? = null,

	@field:SerializedName("isPrint")
	val isPrint: Int? = null,

	@field:SerializedName("printPage")
	val printPage: Int? = null,

	@field:SerializedName("storeId")
	val storeId: String? = null,

	@field:SerializedName("commonSort")
	val commonSort: String? = null,

	@field:SerializedName("stockLockCreatetime")
	val stockLockCreatetime: String? = null,

	@field:SerializedName("createTime")
	val createTime: String? = null,

	@field:SerializedName("stockLockStatus")
	val stockLockStatus: Int? = null,

	@field:SerializedName("commonStatus")
	val commonStatus: Int? = null,

	@field:SerializedName("id")
	val id: String? = null,

	@field:SerializedName("isDel")
	val isDel: Int? = null,

	@field:SerializedName("isEraseMoney")
	val isEraseMoney: Int? = null,

	@field:SerializedName("isHalfErase")
	val isHalfErase: Int? = null,

	@field:SerializedName("eraseMoneyType")
	val eraseMoneyType: Int? = null

)
