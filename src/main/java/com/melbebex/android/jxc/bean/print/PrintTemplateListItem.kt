/*
 * Holds one print template record that Gson fills from the JSON keys named in each SerializedName,
 * and lets it pass between Android components as a Parcelable. writeToParcel writes the fifteen
 * fields in a fixed order, the Parcel constructor reads them back in that same order, and CREATOR
 * hands each parcel to that constructor.
 */
package com.melbebex.android.jxc.bean.print

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class PrintTemplateListItem(
	@field:SerializedName("printConfig") var printConfig: String? = null,

	@field:SerializedName("printType") val printType: Int? = null,

	@field:SerializedName("updateUser") val updateUser: String? = null,

	@field:SerializedName("remark") val remark: String? = null,

	@field:SerializedName("updateTime") val updateTime: String? = null,

	@field:SerializedName("version") val version: String? = null,

	@field:SerializedName("labelWide") var labelWide: Int? = null,

	@field:SerializedName("isDefault") val isDefault: Int? = null,

	@field:SerializedName("createTime") val createTime: String? = null,

	@field:SerializedName("labelDefType") var labelDefType: Int? = null,

	@field:SerializedName("labelHigh") var labelHigh: Int? = null,

	@field:SerializedName("tenantId") val tenantId: String? = null,

	@field:SerializedName("createUser") val createUser: String? = null,

	@field:SerializedName("id") val id: String? = null,

	@field:SerializedName("isDel") val isDel: Int? = null
) : Parcelable {
	/**
	 * Reads must match writeToParcel field for field. If labelWide were moved, for example,
	 * isDefault would receive the label width and every later field would shift. Nullable Ints
	 * come back through readValue, and as? Int turns a stored null into null.
	 */
	constructor(parcel: Parcel) : this(
		parcel.readString(),
		parcel.readValue(Int::class.java.classLoader) as? Int,
		parcel.readString(),
		parcel.readString(),
		parcel.readString(),
		parcel.readString(),
		parcel.readValue(Int::class.java.classLoader) as? Int,
		parcel.readValue(Int::class.java.classLoader) as? Int,
		parcel.readString(),
		parcel.readValue(Int::class.java.classLoader) as? Int,
		parcel.readValue(Int::class.java.classLoader) as? Int,
		parcel.readString(),
		parcel.readString(),
		parcel.readString(),
		parcel.readValue(Int::class.java.classLoader) as? Int
	)

	/**
	 * Int? fields go through writeValue, which records a type tag so that a null survives the
	 * round trip; strings use writeString, which also accepts null.
	 */
	override fun writeToParcel(parcel: Parcel, flags: Int) {
		parcel.writeString(printConfig)
		parcel.writeValue(printType)
		parcel.writeString(updateUser)
		parcel.writeString(remark)
		parcel.writeString(updateTime)
		parcel.writeString(version)
		parcel.writeValue(labelWide)
		parcel.writeValue(isDefault)
		parcel.writeString(createTime)
		parcel.writeValue(labelDefType)
		parcel.writeValue(labelHigh)
		parcel.writeString(tenantId)
		parcel.writeString(createUser)
		parcel.writeString(id)
		parcel.writeValue(isDel)
	}

	override fun describeContents(): Int {
		return 0
	}

	companion object CREATOR : Parcelable.Creator<PrintTemplateListItem> {
		override fun createFromParcel(parcel: Parcel): PrintTemplateListItem {
			return PrintTemplateListItem(parcel)
		}

		override fun newArray(size: Int): Array<PrintTemplateListItem?> {
			return arrayOfNulls(size)
		}
	}
}
