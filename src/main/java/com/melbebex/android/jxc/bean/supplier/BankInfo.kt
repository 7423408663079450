/*
 * Holds one bank entry that Gson fills from JSON through the @SerializedName keys, and that can be
 * passed between Android components as a Parcelable. Every property is a val, so an instance
 * cannot change after it is built. The Parcel constructor and writeToParcel must list the thirteen
 * fields in the same order, because the Parcel stores only values in sequence.
 */
package com.melbebex.android.jxc.bean.supplier

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class BankInfo(
    @SerializedName("dictValue")
    val dictValue: String? = null,
    @SerializedName("createUserId")
    val createUserId: Long? = null,
    @SerializedName("updateUserId")
    val updateUserId: Long? = null,
    @SerializedName("updateUserName")
    val updateUserName: String? = null,
    @SerializedName("createUserName")
    val createUserName: String? = null,
    @SerializedName("updateTime")
    val updateTime: String? = null,
    @SerializedName("dictType")
    val dictType: String? = null,
    @SerializedName("commonSort")
    val commonSort: String? = null,
    @SerializedName("dictDescription")
    val dictDescription: String? = null,
    @SerializedName("dictLabel")
    val dictLabel: String? = null,
    @SerializedName("createTime")
    val createTime: String? = null,
    @SerializedName("commonStatus")
    val commonStatus: Int? = null,
    @SerializedName("isDel")
    val isDel: Int? = null
) : Parcelable {
    /**
     * The read order is one string, two Longs, eight strings, then two Ints, which mirrors
     * writeToParcel. A field read out of place takes a neighbour's data or fails the cast.
     */
    constructor(source: Parcel) : this(
        source.readString(),
        source.readValue(Long::class.java.classLoader) as Long?,
        source.readValue(Long::class.java.classLoader) as Long?,
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readValue(Int::class.java.classLoader) as Int?,
        source.readValue(Int::class.java.classLoader) as Int?
    )

    /**
     * To add a field, write it here and read it in the constructor at the same position.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(dictValue)
        // The Long user ids use writeValue, so a null id survives the round trip instead of
        // turning into 0.
        dest.writeValue(createUserId)
        dest.writeValue(updateUserId)
        dest.writeString(updateUserName)
        dest.writeString(createUserName)
        dest.writeString(updateTime)
        dest.writeString(dictType)
        dest.writeString(commonSort)
        dest.writeString(dictDescription)
        dest.writeString(dictLabel)
        dest.writeString(createTime)
        // commonStatus and isDel are written with writeValue, which keeps null distinct from 0
        // when they are read back.
        dest.writeValue(commonStatus)
        dest.writeValue(isDel)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<BankInfo> = object : Parcelable.Creator<BankInfo> {
            override fun createFromParcel(source: Parcel): BankInfo = BankInfo(source)
            override fun newArray(size: Int): Array<BankInfo?> = arrayOfNulls(size)
        }
    }

}
