/*
 * Holds a buyer's nickName and memberId, which Gson fills from JSON by the serialized names and
 * which Android can pass as a Parcelable. Both strings may be null, and the parcel constructor
 * reads them back in the same order that writeToParcel writes them.
 */
package com.melbebex.android.jxc.bean.cash

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class BuyerInfo(
    @SerializedName("nickName")
    val nickName: String? = null,
    @SerializedName("memberId")
    val memberId: String? = null
) : Parcelable {
	constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString()
    ) {
	}

	override fun writeToParcel(parcel: Parcel, flags: Int) {
		parcel.writeString(nickName)
        parcel.writeString(memberId)
    }

	override fun describeContents(): Int {
		return 0
	}

	companion object CREATOR : Parcelable.Creator<BuyerInfo> {
		override fun createFromParcel(parcel: Parcel): BuyerInfo {
			return BuyerInfo(parcel)
		}

		override fun newArray(size: Int): Array<BuyerInfo?> {
			return arrayOfNulls(size)
		}
	}
}
