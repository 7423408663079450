/*
 * Carries a buyer's phone, nickname and member id, mapped from JSON by Gson and passable between
 * Android components as a Parcelable. The Parcel constructor and writeToParcel must agree on field
 * order.
 */
package com.melbebex.android.jxc.bean.order

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class BuyerInfo(
        @SerializedName(value = "phone")
        val phone: String? = null,

        @SerializedName(value = "nickName")
        val nickName: String? = null,

        @SerializedName(value = "memberId")
        val memberId: Int? = null) : Parcelable {
    /**
     * Reads the fields in the order writeToParcel wrote them. memberId goes through readValue, so
     * a written null comes back as null rather than 0.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readString(),
            parcel.readValue(Int::class.java.classLoader) as? Int) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(phone)
        parcel.writeString(nickName)
        parcel.writeValue(memberId)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Because the companion is named CREATOR, it becomes the static CREATOR field that Android
     * looks up to rebuild BuyerInfo objects and arrays.
     */
    companion object CREATOR : Parcelable.Creator<BuyerInfo> {
        override fun createFromParcel(parcel: Parcel): BuyerInfo {
            return BuyerInfo(parcel)
        }

        override fun newArray(size: Int): Array<BuyerInfo?> {
            return arrayOfNulls(size)
        }
    }
}
