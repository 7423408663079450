/*
 * Holds one category property record that Gson fills from JSON and that Android can pass between
 * components as a Parcelable. writeToParcel writes the 24 fields in a fixed order, and the Parcel
 * constructor reads them back in that same order, so the two lists must change together.
 * CREATOR.createFromParcel calls that constructor. Strings go through writeString and readString.
 * The five nullable Int fields go through writeValue and readValue, so a null survives the round
 * trip.
 */
package com.melbebex.android.jxc.bean.home.goods

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * Every property defaults to null, so any key missing from the JSON stays null. The SerializedName
 * keys "propgroupId" and "isSaleprop" map to differently cased property names. Only categoryCode
 * and industryCategoryCode are var and can be reassigned after construction.
 */
data class CategoryProperty(
    @SerializedName("createUserId")
    val createUserId: String? = null,
    @SerializedName("blank2")
    val blank2: String? = null,
    @SerializedName("blank3")
    val blank3: String? = null,
    @SerializedName("updateUserId")
    val updateUserId: String? = null,
    @SerializedName("blank1")
    val blank1: String? = null,
    @SerializedName("updateUserName")
    val updateUserName: String? = null,
    @SerializedName("createUserName")
    val createUserName: String? = null,
    @SerializedName("updateTime")
    val updateTime: String? = null,
    @SerializedName("categoryCode")
    var categoryCode: String? = null,
    @SerializedName("categoryPropCode")
    val categoryPropCode: String? = null,
    @SerializedName("propInputType")
    val propInputType: Int? = null,
    @SerializedName("industryCategoryCode")
    var industryCategoryCode: String? = null,
    @SerializedName("storeId")
    val storeId: String? = null,
    @SerializedName("propName")
    val propName: String? = null,
    @SerializedName("propCode")
    val propCode: String? = null,
    @SerializedName("commonSort")
    val commonSort: String? = null,
    @SerializedName("createTime")
    val createTime: String? = null,
    @SerializedName("isMust")
    val isMust: Int? = null,
    @SerializedName("propgroupId")
    val propGroupId: String? = null,
    @SerializedName("commonStatus")
    val commonStatus: Int? = null,
    @SerializedName("id")
    val id: String? = null,
    @SerializedName("propType")
    val propType: Int? = null,
    @SerializedName("isDel")
    val isDel: Int? = null,
    @SerializedName("isSaleprop")
    val isSaleProp: String? = null
) : Parcelable {
    // Reads the fields in the same order writeToParcel writes them.
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readString(),
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readString(),
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readString()
    ) {
    }

    // The position of each write must match the argument position in the Parcel constructor. For
    // example, propInputType is the eleventh write and the eleventh read.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(createUserId)
        parcel.writeString(blank2)
        parcel.writeString(blank3)
        parcel.writeString(updateUserId)
        parcel.writeString(blank1)
        parcel.writeString(updateUserName)
        parcel.writeString(createUserName)
        parcel.writeString(updateTime)
        parcel.writeString(categoryCode)
        parcel.writeString(categoryPropCode)
        // writeValue tags the value with its type, so a null Int is written as null and read back
        // as null. A plain writeInt could not carry null.
        parcel.writeValue(propInputType)
        parcel.writeString(industryCategoryCode)
        parcel.writeString(storeId)
        parcel.writeString(propName)
        parcel.writeString(propCode)
        parcel.writeString(commonSort)
        parcel.writeString(createTime)
        parcel.writeValue(isMust)
        parcel.writeString(propGroupId)
        parcel.writeValue(commonStatus)
        parcel.writeString(id)
        parcel.writeValue(propType)
        parcel.writeValue(isDel)
        parcel.writeString(isSaleProp)
    }

    // Returns 0 because none of the fields holds a file descriptor.
    override fun describeContents(): Int {
        return 0
    }

    // Android looks up this CREATOR to rebuild instances from a Parcel.
    companion object CREATOR : Parcelable.Creator<CategoryProperty> {
        override fun createFromParcel(parcel: Parcel): CategoryProperty {
            return CategoryProperty(parcel)
        }

        /**
         * Gives an array of the requested size filled with nulls, for Parcel code to fill in.
         */
        override fun newArray(size: Int): Array<CategoryProperty?> {
            return arrayOfNulls(size)
        }
    }
}
