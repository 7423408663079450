/*
 * Carries an industry's name, id and code, filled by Gson from matching JSON keys, and passed
 * between Android components as a Parcelable.
 */
package com.melbebex.android.jxc.bean.industry

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class IndustryInfo(
    @SerializedName("industryName")
    val industryName: String? = null,

    @SerializedName("id")
    val id: String? = null,

    @SerializedName("industryCode")
    val industryCode: String? = null
) : Parcelable {
    /**
     * Reads the strings in the order writeToParcel writes them, so changing one order without the
     * other swaps fields.
     */
    constructor(source: Parcel) : this(
        source.readString(),
        source.readString(),
        source.readString()
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(industryName)
        writeString(id)
        writeString(industryCode)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<IndustryInfo> = object : Parcelable.Creator<IndustryInfo> {
            override fun createFromParcel(source: Parcel): IndustryInfo = IndustryInfo(source)
            override fun newArray(size: Int): Array<IndustryInfo?> = arrayOfNulls(size)
        }
    }
}
