package com.melbebex.android.jxc.bean.cashregister

import com.google.gson.annotations.SerializedName as c_2

/**
 * Every property is nullable and defaults to null, so the class can be built with no arguments and
 * any field may be absent. Flag-like values such as isPrint and isDel are Int rather than Boolean,
 * so readers compare numbers.
 */
data class ConfigInfo(

	@field:c_2("createUserId")
	val createUserId: String? = null,

	@field:c_2("updateUserId")
	val updateUserId: String? = null,

	@field:c_2("updateUserName")
	val updateUserName: String? = null,

	@field:c_2("discount")
	val discount: String? = null,

	@field:c_2("createUserName")
	val createUserName: String? = null,

	@field:c_2("stockWarn")
	val stockWarn: Int? = null,

	@field:c_2("updateTime")
	val updateTime: String? = null,

	@field:c_2("isPrint")
	val isPrint: Int? = null,

	@field:c_2("printPage")
	val printPage: Int? = null,

	@field:c_2("storeId")
	val storeId: String? = null,

	@field:c_2("commonSort")
	val commonSort: String? = null,

	@field:c_2("stockLockCreatetime")
	val stockLockCreatetime: String? = null,

	@field:c_2("createTime")
	val createTime: String? = null,

	@field:c_2("stockLockStatus")
	val stockLockStatus: Int? = null,

	@field:c_2("commonStatus")
	val commonStatus: Int? = null,

	@field:c_2("id")
	val id: String? = null,

	@field:c_2("isDel")
	val isDel: Int? = null,

	@field:c_2("isEraseMoney")
	val isEraseMoney: Int? = null,

	@field:c_2("isHalfErase")
	val isHalfErase: Int? = null,

	@field:c_2("eraseMoneyType")
	val eraseMoneyType: Int? = null

)
