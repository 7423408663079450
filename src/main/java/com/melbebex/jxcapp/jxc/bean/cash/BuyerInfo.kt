/*
 * Carries a buyer's nickname and member id and lets the pair travel inside an Android Parcel;
 * CREATOR rebuilds instances through the Parcel constructor.
 */
package com.melbebex.jxcapp.jxc.bean.cash

import android.os.Parcel
import android.os.Parcelable

import e.g.b.q.c_2

data class BuyerInfo(
    @c_2("nickName")
    val nickName: String? = null,
    @c_2("memberId")
    val memberId: String? = null
) : Parcelable {
    /**
     * Reads must follow writeToParcel's order, nickName then memberId, because a Parcel stores no
     * field names and swapping them would swap the values.
     */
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
