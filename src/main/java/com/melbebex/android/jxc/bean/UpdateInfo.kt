/*
 * Gson target for an update-check response; each property maps to the JSON key of the same name
 * and stays null when that key is absent, since every parameter defaults to null.
 */
package com.melbebex.android.jxc.bean

import com.google.gson.annotations.SerializedName

data class UpdateInfo(

	@field:SerializedName("goUpdate")
	val goUpdate: Int? = null,

	@field:SerializedName("uploadUlr")
	val uploadUlr: String? = null,

	@field:SerializedName("versionInfo")
	val versionInfo: VersionInfo? = null,

	@field:SerializedName("isTips")
	val isTips: Int? = null,

	@field:SerializedName("isForce")
	val isForce: Int? = null,

	@field:SerializedName("webResourceStatus")
	val webResourceStatus: Int? = null,

	@field:SerializedName("webResourceMillis")
	val webResourceMillis: String? = null


)
