/*
 * Holds one flat record of nullable values that Gson maps to and from JSON by reflection, with
 * @SerializedName fixing each JSON key to the same spelling as its property. Because it implements
 * Serializable and every property is a String, Int or Long, the whole object can also go through
 * standard Java serialization.
 */
package com.melbebex.android.jxc.bean.print.config

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Every parameter defaults to null, so Kotlin also provides a no-argument constructor. Callers can
 * set only the values they have, by name or later through the var setters. Numeric fields such as
 * printerType, amount and isIllegal are nullable Int, so null stays distinct from zero.
 */
data class UploadPrintInfo constructor(

	@SerializedName("uuid")
	var uuid: String? = null,

	@SerializedName("mchId")
	var mchId: String? = null,

	@SerializedName("phone")
	var phone: String? = null,

	@SerializedName("createUser")
	var createUser: String? = null,

	@SerializedName("deviceBrand")
	var deviceBrand: String? = null,

	@SerializedName("operateSystemType")
	var operateSystemType: Int? = null,

	@SerializedName("operateSystemVersion")
	var operateSystemVersion: String? = null,

	@SerializedName("printerSerialNumber")
	var printerSerialNumber: String? = null,

	@SerializedName("printerType")
	var printerType: Int? = null,

	@SerializedName("amount")
	var amount: Int? = null,

	@SerializedName("labelWide")
	var labelWide: Int? = null,

	@SerializedName("labelHigh")
	var labelHigh: Int? = null,

	@SerializedName("printConnectionType")
	var printConnectionType: Int? = null,

	@SerializedName("paperType")
	var paperType: Int? = null,

	@SerializedName("bluetoothNumber")
	var bluetoothNumber: String? = null,

	@SerializedName("firmwareVersion")
	var firmwareVersion: String? = null,

	@SerializedName("hardwareVersion")
	var hardwareVersion: String? = null,

	@SerializedName("localTime")
	var localTime: Long? = null,

	@SerializedName("oneCode")
	var oneCode: String? = null,

	@SerializedName("rfidSerialNumber")
	var rfidSerialNumber: String? = null,

	@SerializedName("rfidPrintNumber")
	var rfidPrintNumber: Int?= null,

	@SerializedName("isIllegal")
	var isIllegal: Int?= null,

	@SerializedName("softwareVersion")
	var softwareVersion: String? = null

): Serializable
