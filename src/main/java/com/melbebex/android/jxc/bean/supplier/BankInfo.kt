package com.melbebex.android.jxc.bean.supplier

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName as c_2

data class BankInfo(
    @c_2("dictValue")
    val dictValue: String? = null,
    @c_2("createUserId")
    val createUserId: Long? = null,
    @c_2("updateUserId")
    val updateUserId: Long? = null,
    @c_2("updateUserName")
    val updateUserName: String? = null,
    @c_2("createUserName")
    val createUserName: String? = null,
    @c_2("updateTime")
    val updateTime: String? = null,
    @c_2("dictType")
    val dictType: String? = null,
    @c_2("commonSort")
    val commonSort: String? = null,
    @c_2("dictDescription")
    val dictDescription: String? = null,
    @c_2("dictLabel")
    val dictLabel: String? = null,
    @c_2("createTime")
    val createTime: String? = null,
    @c_2("commonStatus")
    val commonStatus: Int? = null,
    @c_2("isDel")
    val isDel: Int? = null
) : Parcelable {
    /**
     * Read order must mirror writeToParcel: one String, two Longs, eight Strings, then two Ints. A
     * new field must go in at the same position on both sides.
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

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(dictValue)
        // The nullable Long ids go through writeValue, so a null id is read back as null rather
        // than failing or becoming zero.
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
        // The nullable Int flags use writeValue for the same reason and are restored with
        // readValue.
        dest.writeValue(commonStatus)
        dest.writeValue(isDel)
    }

    /**
     * Returns 0 because no file descriptors are written into the parcel.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object {
        /**
         * A static CREATOR field is required for Android to rebuild BankInfo from a Parcel.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<BankInfo> = object : Parcelable.Creator<BankInfo> {
            override fun createFromParcel(source: Parcel): BankInfo = BankInfo(source)
            override fun newArray(size: Int): Array<BankInfo?> = arrayOfNulls(size)
        }
    }

}
