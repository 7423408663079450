package com.melbebex.android.jxc.bean.home.goods

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName as JsonName

data class CategoryProperty(
    @JsonName("createUserId")
    val createUserId: String? = null,
    @JsonName("blank2")
    val blank2: String? = null,
    @JsonName("blank3")
    val blank3: String? = null,
    @JsonName("updateUserId")
    val updateUserId: String? = null,
    @JsonName("blank1")
    val blank1: String? = null,
    @JsonName("updateUserName")
    val updateUserName: String? = null,
    @JsonName("createUserName")
    val createUserName: String? = null,
    @JsonName("updateTime")
    val updateTime: String? = null,
    @JsonName("categoryCode")
    var categoryCode: String? = null,
    @JsonName("categoryPropCode")
    val categoryPropCode: String? = null,
    @JsonName("propInputType")
    val propInputType: Int? = null,
    @JsonName("industryCategoryCode")
    var industryCategoryCode: String? = null,
    @JsonName("storeId")
    val storeId: String? = null,
    @JsonName("propName")
    val propName: String? = null,
    @JsonName("propCode")
    val propCode: String? = null,
    @JsonName("commonSort")
    val commonSort: String? = null,
    @JsonName("createTime")
    val createTime: String? = null,
    @JsonName("isMust")
    val isMust: Int? = null,
    @JsonName("propgroupId")
    val propGroupId: String? = null,
    @JsonName("commonStatus")
    val commonStatus: Int? = null,
    @JsonName("id")
    val id: String? = null,
    @JsonName("propType")
    val propType: Int? = null,
    @JsonName("isDel")
    val isDel: Int? = null,
    @JsonName("isSaleprop")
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

    // Field order here is the parcel format. The Parcel constructor reads by position, so any
    // field added, removed or moved must change both places, or every later field shifts.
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
        // Nullable Ints use writeValue, which writes a type tag so null survives the trip;
        // writeInt could not carry null. They are read back with readValue and as? Int.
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

    // Returns 0 because no field holds a file descriptor.
    override fun describeContents(): Int {
        return 0
    }

    // The companion must be named CREATOR, since Android looks it up by that name when
    // unparcelling.
    companion object CREATOR : Parcelable.Creator<CategoryProperty> {
        override fun createFromParcel(parcel: Parcel): CategoryProperty {
            return CategoryProperty(parcel)
        }

        /**
         * Slots start as null and are filled by the caller.
         */
        override fun newArray(size: Int): Array<CategoryProperty?> {
            return arrayOfNulls(size)
        }
    }
}
