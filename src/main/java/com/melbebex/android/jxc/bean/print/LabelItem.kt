/*
 * Holds one configurable field of a print label: its name and value, position, font, code height,
 * sort order, line limit and print flag. Gson decodes it, and it moves between Android components
 * as a Parcelable. The parcel carries no field names, so the constructor and writeToParcel must
 * keep the same order.
 */
package com.melbebex.android.jxc.bean.print

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class LabelItem(
	@SerializedName("printLocation")
	var printLocation : Int? = null,

	@SerializedName("printPropType")
	val printPropType: Int? = null,

	@SerializedName("printName")
	var printName: String? = null,

	@SerializedName("printNameValue")
	var printNameValue: String? = null,

	@SerializedName("printUserCode")
	var printUserCode: String? = null,

	@SerializedName("singleFont") //文字
	var singleFont: Int? = null,

	@SerializedName("codeHeight") // 二维码(一维码)
	var codeHeight: Int? = null,

	@SerializedName("sort") //排序sort
	var sort: Int? = null,

	@SerializedName("maxLines")
	var maxLines: Int? = null,

	@SerializedName("isPrint")
	var isPrint: Int? = null,

	@SerializedName("printNameContentType")
	var printNameContentType: Int? =null
) : Parcelable {
	/**
	 * Ints use readValue rather than readInt, so a null written by writeValue comes back as null.
	 * The as? Int cast also gives null for any other type.
	 */
	constructor(parcel: Parcel) : this(
		parcel.readValue(Int::class.java.classLoader) as? Int,
		parcel.readValue(Int::class.java.classLoader) as? Int,
		parcel.readString(),
		parcel.readString(),
		parcel.readString(),
		parcel.readValue(Int::class.java.classLoader) as? Int,
		parcel.readValue(Int::class.java.classLoader) as? Int,
		parcel.readValue(Int::class.java.classLoader) as? Int,
		parcel.readValue(Int::class.java.classLoader) as? Int,
		parcel.readValue(Int::class.java.classLoader) as? Int,
		parcel.readValue(Int::class.java.classLoader) as? Int
	) {
	}

	/**
	 * writeValue tags each Int with its type or writes a null marker, which lets the nullable Ints
	 * survive the round trip.
	 */
	override fun writeToParcel(parcel: Parcel, flags: Int) {
		parcel.writeValue(printLocation)
		parcel.writeValue(printPropType)
		parcel.writeString(printName)
		parcel.writeString(printNameValue)
		parcel.writeString(printUserCode)
		parcel.writeValue(singleFont)
		parcel.writeValue(codeHeight)
		parcel.writeValue(sort)
		parcel.writeValue(maxLines)
		parcel.writeValue(isPrint)
		parcel.writeValue(printNameContentType)
	}

	override fun describeContents(): Int {
		return 0
	}

	/**
	 * The companion is named CREATOR, so Kotlin exposes it as a static CREATOR field, the name
	 * Android looks up when unparcelling.
	 */
	companion object CREATOR : Parcelable.Creator<LabelItem> {
		override fun createFromParcel(parcel: Parcel): LabelItem {
			return LabelItem(parcel)
		}

		override fun newArray(size: Int): Array<LabelItem?> {
			return arrayOfNulls(size)
		}
	}
}
