/*
 * Holds the name, phone and reason of one failed entry, and carries these three strings across a
 * Parcel in a fixed order.
 */
package com.melbebex.android.jxc.bean.supplier

import android.os.Parcel
import android.os.Parcelable

/**
 * 失败条目信息
 */
data class FailedItem(
    val name: String? = "",
    val phone: String? = "",
    val failedReason: String? = ""
) : Parcelable {
    /**
     * The defaults are empty strings, but readString returns null whenever null was written.
     */
    constructor(source: Parcel) : this(
        source.readString(),
        source.readString(),
        source.readString()
    )

    /**
     * The write order must match the constructor's reads.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(name)
        dest.writeString(phone)
        dest.writeString(failedReason)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<FailedItem> = object : Parcelable.Creator<FailedItem> {
            override fun createFromParcel(source: Parcel): FailedItem = FailedItem(source)
            override fun newArray(size: Int): Array<FailedItem?> = arrayOfNulls(size)
        }
    }

}
